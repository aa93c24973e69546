package com.cynorio.socket.packet;

import com.cynorio.filter.FilterPreferences;

import java.util.List;
import java.util.Set;

/**
 * Signs the driver in; the client sends it first on every connection, with each broadcast tab's filters.
 */
public class AuthPacket extends Packet<AuthPacket.Data> {
    public AuthPacket(String login, String password, List<Filter> filters) {
        super("auth", new Data(login, password, filters));
    }

    public static class Data {
        public String login;
        public String password;
        public List<Filter> filters;

        Data(String login, String password, List<Filter> filters) {
            this.login = login;
            this.password = password;
            this.filters = filters;
        }
    }

    /** A tab's filters the server allows, as the driver set them (0, false or empty: no filter). */
    public static class Filter {
        public int tabId;
        public int radius;
        public int minPrice;
        public boolean nonePrice;
        public boolean autoAccept;
        public Set<String> destinationParkings;

        public Filter(int tabId, FilterPreferences preferences) {
            this.tabId = tabId;
            if (preferences.isRadiusFilterEnabled())
                radius = preferences.getRadiusFilter();
            if (preferences.isPriceFilterEnabled()) {
                minPrice = preferences.getPriceFilter();
                nonePrice = preferences.isNonePriceFilter();
            }
            if (preferences.isDestinationFilterEnabled())
                destinationParkings = preferences.getDestinationParkingFilter();
            if (preferences.isAutoAcceptFilterEnabled())
                autoAccept = preferences.isAutoAccept();
        }
    }
}
