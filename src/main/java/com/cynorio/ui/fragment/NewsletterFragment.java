/*
 * Shows one newsletter's title and text and reports it as read to the server each time its view is
 * built. newInstance puts the newsletter in the arguments so it survives recreation, and onCreate
 * reads it back before onCreateView uses it.
 */
package com.cynorio.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.http.request.NewsletterReadRequest;
import com.cynorio.json.Newsletter;

public class NewsletterFragment extends BaseFragment {
    public static final String TAG = "NewsletterFragment";

    public static final String ARG_NEWSLETTER = "arg_newsletter";

    private Newsletter newsletter;

    /**
     * Use this factory: onCreate reads the newsletter from the arguments it sets.
     */
    public static NewsletterFragment newInstance(Newsletter newsletter) {
        final NewsletterFragment fragment = new NewsletterFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_NEWSLETTER, newsletter);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsletter = getArguments().getParcelable(ARG_NEWSLETTER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_newsletter, null, false);
        final TextView titleTextView = view.findViewById(R.id.newsletter_textView_title);
        final TextView textTextView = view.findViewById(R.id.newsletter_textView_text);
        // A null or empty title falls back to the generic newsletter string.
        titleTextView.setText(TextUtils.isEmpty(newsletter.title) ? getString(R.string.newsletter) : newsletter.title);
        // The important icon goes in the right-hand slot when reading is required; 0 leaves a slot
        // empty.
        titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, newsletter.readRequired ? R.drawable.ic_important : 0, 0);
        textTextView.setText(newsletter.text);
        readNewsletter();
        return view;
    }

    private void readNewsletter() {
        // The request is sent without a listener, so its result is not used here, and a recreated
        // view sends it again.
        new NewsletterReadRequest(app, newsletter.id).execute();
    }
}
