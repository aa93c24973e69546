/*
 * Shows the driver's balance, rating, trip statistics, earnings and profile details from a
 * DriverInfo fetched through the app's request manager. The fetched object is kept in driverInfo.
 * initView reads it to fill the views, and it is saved in the instance state so a recreated
 * fragment redraws from it instead of asking the server again. onCreateView must bind every view
 * before initView runs. onActivityCreated then either restores and draws, or starts a request
 * whose response or error clears the pending indicator on the host activity.
 */
package com.cynorio.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.http.request.DriverInfoRequest;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.json.DriverInfo;
import com.cynorio.ui.activity.BaseActivity;
import com.cynorio.utils.Format;
import com.cynorio.utils.Utils;

import java.util.Locale;

public class DriverInfoFragment extends BaseFragment implements HttpRequest.OnResponseListener<DriverInfo> {
    /**
     * Bundle key for the parcelled DriverInfo, written in onSaveInstanceState and read back in
     * onActivityCreated.
     */
    private static final String DRIVER_INFO_STATE = "driver_info_state";

    /**
     * The request last sent, kept so onDestroy can detach this fragment from it.
     */
    private DriverInfoRequest driverInfoRequest;
    /**
     * Last response, or null before one arrives or after a null response; initView fills the value
     * views only when it is non-null.
     */
    private DriverInfo driverInfo;

    private TextView mBalanceTextView;
    private TextView mRatingTextView;
    private TextView mRatingPositionTextView;

    private TextView mSessionStatisticTextView;
    private TextView mWeekStatisticTextView;
    private TextView mMonthStatisticTextView;
    private TextView mLastMonthStatisticTextView;
    private TextView mLast30DaysStatisticTextView;

    private TextView mSessionEarningsTextView;
    private TextView mWeekEarningsTextView;
    private TextView mMonthEarningsTextView;
    private TextView mLastMonthEarningsTextView;
    private TextView mLast30DaysEarningsTextView;

    private TextView mDriverNameTextView;
    private TextView mPhoneNumberTextView;
    private TextView mCarTextView;

    /**
     * These two rows are hidden together when the rating preference is off.
     */
    private TableRow mRatingLayout;
    private TableRow mRatingPositionLayout;
    /**
     * Read from preferences on each initView and passed to Format.formatDouble for every earnings
     * value.
     */
    private String currency;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.fragment_driver_info, container, false);

        mBalanceTextView = contentView.findViewById(R.id.driver_info_textView_balance);
        mRatingLayout = contentView.findViewById(R.id.driver_info_tableRow_rating);
        mRatingTextView = contentView.findViewById(R.id.driver_info_textView_rating);
        mRatingPositionLayout = contentView.findViewById(R.id.driver_info_tableRow_rating_position);
        mRatingPositionTextView = contentView.findViewById(R.id.driver_info_textView_rating_position);

        mSessionStatisticTextView = contentView.findViewById(R.id.driver_info_textView_session_statistic);
        mWeekStatisticTextView = contentView.findViewById(R.id.driver_info_textView_week_statistic);
        mMonthStatisticTextView = contentView.findViewById(R.id.driver_info_textView_month_statistic);
        mLastMonthStatisticTextView = contentView.findViewById(R.id.driver_info_textView_last_month_statistic);
        mLast30DaysStatisticTextView = contentView.findViewById(R.id.driver_info_textView_last_30_days_statistic);

        mSessionEarningsTextView = contentView.findViewById(R.id.driver_info_textView_session_earnings);
        mWeekEarningsTextView = contentView.findViewById(R.id.driver_info_textView_week_earnings);
        mMonthEarningsTextView = contentView.findViewById(R.id.driver_info_textView_month_earnings);
        mLastMonthEarningsTextView = contentView.findViewById(R.id.driver_info_textView_last_month_earnings);
        mLast30DaysEarningsTextView = contentView.findViewById(R.id.driver_info_textView_last_30_days_earnings);

        mDriverNameTextView = contentView.findViewById(R.id.driver_info_textView_name);
        mPhoneNumberTextView = contentView.findViewById(R.id.driver_info_textView_phone_number);
        mCarTextView = contentView.findViewById(R.id.driver_info_textView_car);

        // At this point driverInfo is usually still null, so this call only applies the rating
        // preference and reads the currency; the values arrive on a later initView.
        initView();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On recreation the saved DriverInfo is reused, so the server is only asked when nothing
        // was saved.
        if (savedInstanceState != null) {
            driverInfo = savedInstanceState.getParcelable(DRIVER_INFO_STATE);
        }
        if (driverInfo == null) {
            requestDriverInfo();
        } else {
            initView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written before the first good response, so a recreation at that stage sends a
        // fresh request.
        if (driverInfo != null) {
            outState.putParcelable(DRIVER_INFO_STATE, driverInfo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the listener keeps a late response from reaching a destroyed fragment. The
        // request itself is not cancelled; a response that comes while the fragment is stopped
        // is still shown.
        if (driverInfoRequest != null) {
            driverInfoRequest.setOnResponseListener(null);
        }
    }

    /**
     * Sends a request with this fragment as listener, then shows the host's pending indicator; the
     * cast requires the host to be a BaseActivity.
     */
    private void requestDriverInfo() {
        driverInfoRequest = new DriverInfoRequest(app);
        driverInfoRequest.setOnResponseListener(this);
        app.getRequestManager().execute(driverInfoRequest);
        // The indicator is only touched while attached; onResponse and onException clear it under
        // the same check.
        if (isAdded() && getActivity() != null) {
            ((BaseActivity) getActivity()).showPending(true);
        }
    }

    private void initView() {
        currency = app.getPreferences().getCurrency();

        // The rows are only ever hidden here, never shown again; each onCreateView inflates them
        // fresh, so the layout's own visibility is the starting point.
        if (!app.getPreferences().isRatingEnabled()) {
            mRatingLayout.setVisibility(View.GONE);
            mRatingPositionLayout.setVisibility(View.GONE);
        }

        if (driverInfo != null) {
            // Locale.US keeps a dot as the decimal separator whatever the device locale, with two
            // places: a balance of 12.5 shows as 12.50.
            mBalanceTextView
                    .setText(String.format(Locale.US, "%1$.2f", driverInfo.balance));
            mRatingTextView.setText(String.valueOf(driverInfo.rating));
            mRatingPositionTextView.setText(String.valueOf(driverInfo.ratingPosition));
            mDriverNameTextView.setText(driverInfo.name);
            mPhoneNumberTextView.setText(driverInfo.phone);
            mCarTextView.setText(driverInfo.car);

            // stats and earnings are checked separately; when one is null its views keep whatever
            // text they already had.
            if (driverInfo.stats != null) {
                mSessionStatisticTextView.setText(String.valueOf(driverInfo.stats.session));
                mWeekStatisticTextView.setText(String.valueOf(driverInfo.stats.week));
                mMonthStatisticTextView.setText(String.valueOf(driverInfo.stats.month));
                mLastMonthStatisticTextView.setText(String.valueOf(driverInfo.stats.lastMonth));
                mLast30DaysStatisticTextView.setText(String.valueOf(driverInfo.stats.last30Days));
            }

            if (driverInfo.earnings != null) {
                mSessionEarningsTextView.setText(Format.formatDouble(driverInfo.earnings.session, currency));
                mWeekEarningsTextView.setText(Format.formatDouble(driverInfo.earnings.week, currency));
                mMonthEarningsTextView.setText(Format.formatDouble(driverInfo.earnings.month, currency));
                mLastMonthEarningsTextView.setText(Format.formatDouble(driverInfo.earnings.lastMonth, currency));
                mLast30DaysEarningsTextView.setText(Format.formatDouble(driverInfo.earnings.last30Days, currency));
            }
        }
    }

    @Override
    public void onResponse(DriverInfo response) {
        if (isAdded() && getActivity() != null) {
            ((BaseActivity) getActivity()).showPending(false);
        }
        // A null response is stored as well, so it drops the earlier data from the saved state,
        // while the views keep what they last showed.
        driverInfo = response;
        if (response != null) {
            initView();
        }
    }

    @Override
    public void onException(Exception e) {
        if (isAdded() && getActivity() != null) {
            ((BaseActivity) getActivity()).showPending(false);
        }
        // driverInfo is left as it was and no retry is made here; a later onActivityCreated with
        // nothing saved sends a new request.
        Utils.makeToast(app, getString(R.string.unexpected_error));
    }
}
