/*
 * Shows companies as a single-choice list, each row with a logo, a name and a radio button. A tap
 * on a radio button records that row's position and copies the company's id and logo into the
 * adapter. It then rebinds every row, so only the chosen row stays checked. Callers read the
 * choice back through the three getters.
 */
package com.cynorio.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.cynorio.R;
import com.cynorio.json.CompanyInfo;

public class VirtualCompanyAdapter extends RecyclerView.Adapter<VirtualCompanyAdapter.VirtualCompanyViewHolder> {

    private CompanyInfo[] companies;
    /**
     * -1 means nothing is chosen; until the first tap getCompanyId returns 0 and getCompanyLogo
     * returns null.
     */
    private int lastSelectedPosition = -1;
    private int companyId;
    private String companyLogo;

    public VirtualCompanyAdapter(CompanyInfo[] companies) {
        this.companies = companies;
    }

    @Override
    public VirtualCompanyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_company, parent, false);
        return new VirtualCompanyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VirtualCompanyViewHolder holder, int position) {
        CompanyInfo company = companies[position];
        // centerInside keeps the aspect ratio within 300 by 100, so a 600 by 600 logo is scaled to
        // 100 by 100.
        Picasso.with(holder.companyImageView.getContext())
                .load(company.getCompanyLogo())
                .resize(300, 100)
                .centerInside()
                .into(holder.companyImageView);
        holder.companyName.setText(company.getCompanyName());
        // Every row is set checked or unchecked explicitly, so a recycled holder cannot keep an
        // old check.
        holder.selectionState.setChecked(lastSelectedPosition == position);
    }

    @Override
    public int getItemCount() {
        return companies.length;
    }

    class VirtualCompanyViewHolder extends RecyclerView.ViewHolder {

        private ImageView companyImageView;
        private TextView companyName;
        private RadioButton selectionState;

        public VirtualCompanyViewHolder(View view) {
            super(view);

            companyImageView = view.findViewById(R.id.company_logo_imageView);
            companyName = view.findViewById(R.id.company_name_and_city_textView);
            selectionState = view.findViewById(R.id.company_select_radioButton);
            selectionState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap while the data is refreshed has no position and picks nothing.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    lastSelectedPosition = getAdapterPosition();
                    companyId = companies[lastSelectedPosition].getCompanyId();
                    companyLogo = companies[lastSelectedPosition].getCompanyLogo();
                    // Rebinding all rows unchecks the previously chosen radio button, which
                    // nothing else clears.
                    notifyDataSetChanged();
                }
            });
        }
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public int getLastSelectedPosition() {
        return lastSelectedPosition;
    }
}
