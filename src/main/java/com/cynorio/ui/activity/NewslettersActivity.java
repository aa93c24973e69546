/*
 * Loads the newsletter list from the server behind a progress layout and shows each by title, with
 * a generic label when the title is empty. A tap, or a notification intent, cancels that
 * newsletter's notification and opens it in a fragment on the back stack. The list field and the
 * adapter rows are kept in the same order, so a row position picks the right newsletter.
 */
package com.cynorio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cynorio.R;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.http.request.NewslettersRequest;
import com.cynorio.json.Newsletter;
import com.cynorio.json.Response;
import com.cynorio.ui.fragment.NewsletterFragment;
import com.cynorio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's newsletters; a tap opens one in NewsletterFragment. Opened from a newsletter's notification
 * (action "action_newsletter_open" with "extra_newsletter") it shows that newsletter at once.
 */
public class NewslettersActivity extends BaseActivity implements HttpRequest.OnResponseListener<Response<Newsletter>> {
    /**
     * Same order as the adapter's rows; onResponse replaces it with the server's list.
     */
    private List<Newsletter> newsletters = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, NewslettersActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsletters);
        setTitle(R.string.all_newsletters);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.newsletters_listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> open(newsletters.get(position)));

        showProgressLayout(true, R.string.wait);
        NewslettersRequest request = new NewslettersRequest(app);
        request.setOnResponseListener(this);
        app.getRequestManager().execute(request);

        // Opens the notification's newsletter at once, without waiting for the list; the
        // saved-state check stops a recreate from opening it a second time, since the back stack
        // already restores the fragment.
        if (savedInstanceState == null && "action_newsletter_open".equals(getIntent().getAction()))
            open(getIntent().getParcelableExtra("extra_newsletter"));
    }

    @Override
    public void onResponse(Response<Newsletter> response) {
        showProgressLayout(false, R.string.wait);
        newsletters = response.objects;
        adapter.clear();
        // TextUtils.isEmpty treats null and an empty title alike, so untitled newsletters show the
        // generic label and every row has text.
        for (Newsletter newsletter : newsletters)
            adapter.add(TextUtils.isEmpty(newsletter.title) ? getString(R.string.newsletter) : newsletter.title);
    }

    @Override
    public void onException(Exception e) {
        // The progress layout is hidden on failure too, so the screen does not stay blocked.
        showProgressLayout(false, R.string.wait);
        Utils.makeToast(this, getString(R.string.request_execution_exeption));
    }

    private void open(Newsletter newsletter) {
        // The fragment reports it read; its notification is no longer needed.
        app.getNewsletterManager().cancelNotification(newsletter);
        // The tag lets the fragment be found later by NewsletterFragment.TAG; addToBackStack makes
        // Back return to the list rather than close the screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.newsletters_container, NewsletterFragment.newInstance(newsletter), NewsletterFragment.TAG)
                .addToBackStack(null)
                .commit();
    }
}
