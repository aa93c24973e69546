/*
 * ActiveAndroid table of web pages, each with a URL and a Type saying whether it appears as a main
 * tab or a main menu item; getByTypeQuery returns an unexecuted query, so callers can add ordering
 * or execute it themselves.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

/**
 * A web page shown as a main tab or a main menu item.
 */
@Table(name = "WebApps")
public class WebApp extends Model {

    public enum Type {
        MAIN_TAB, MAIN_MENU
    }

    @Column(name = "WebAppId")
    public int webAppId;

    @Column(name = "Name")
    public String name;

    @Column(name = "Url")
    public String url;

    @Column(name = "Type")
    public Type type;

    public static From getByTypeQuery(Type type) {
        return new Select().from(WebApp.class).where("Type = ?", type);
    }
}
