/*
 * Builds a bottom-sheet dialog where a phone number and an optional name are entered for one
 * order, and sends them to the server as an AddClientInfoPacket through app.getClient(). The
 * constructor builds the dialog at once, so show() can be called at any time after that. When save
 * is tapped, the phone length is checked, the packet is sent and logged, and the sheet closes.
 */
package com.cynorio.ui.menu;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.socket.packet.AddClientInfoPacket;

/**
 * Menu for adding client info to an order
 */
public class AddClientInfoMenu {
    private Context context;
    private App app;
    private int orderId;
    private EditText phoneInputEditText;
    private EditText nameInputEditText;
    private BottomSheetDialog dialog;

    public AddClientInfoMenu(Context context, App app, int orderId) {
        this.context = context;
        this.app = app;
        this.orderId = orderId;
        createDialog();
    }

    /**
     * The two EditText fields are looked up here and read only when save is tapped, so their
     * values are taken at that moment.
     */
    private void createDialog(){
        View view = LayoutInflater.from(context).inflate(R.layout.client_info_add_menu, null);

        // Create a BottomSheetDialog
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);

        // Open dialog full expanded
        dialog.getBehavior()
                .setState(BottomSheetBehavior.STATE_EXPANDED);
        phoneInputEditText = view.findViewById(R.id.add_client_info_phone_edit_text);
        nameInputEditText = view.findViewById(R.id.add_client_info_name_edit_text);

        Button saveBtn = view.findViewById(R.id.add_info_save_client_button);
        saveBtn.setOnClickListener(v -> {
            // An invalid phone leaves the dialog open and sends nothing, with no message shown to
            // the user.
            if(!driverInputPhoneIsValid())return;
            // A name made only of whitespace is sent as "". Any other name is sent untrimmed, so "
            // Ann " stays " Ann ".
            String name = nameInputEditText.getText().toString().trim().isEmpty() ? "" :
                    nameInputEditText.getText().toString();
            // The phone is sent as typed, even though the check below looked at a trimmed copy.
            AddClientInfoPacket addClientInfoPacket = new AddClientInfoPacket(orderId,
                    phoneInputEditText.getText().toString(), name);
            app.getClient().send(addClientInfoPacket);
            Log.d("ADD", orderId +"  "+addClientInfoPacket.getData().clientPhone+"  "+
                    addClientInfoPacket.getData().clientName);
            dialog.dismiss();
        });
    }

    public void show() {
        dialog.show();
    }


    /**
     * After trimming, the phone must be 4 to 30 characters long. For example, "123" fails and
     * "1234" passes.
     */
    private boolean driverInputPhoneIsValid(){
        String phone = phoneInputEditText.getText().toString().trim();
        return !phone.isEmpty() && phone.length() > 3 && phone.length() < 31;
    }
}
