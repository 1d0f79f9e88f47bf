/*
 * Shows one customer's code, name and address, taken from a static list, on a fixed-title screen
 * with a back button that closes it. onCreate loads the layout, then sets the title, wires the
 * button and fills the three labels.
 */
package com.caltatec.emobile.form.bank;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltatec.emobile.R;
import com.caltatec.emobile.util.ClientEVN;

import java.util.ArrayList;

public class BankEvnCustomerActivity extends Activity {

    public static String rslt = "";
    /**
     * Static, so it is shared by every instance; the labels read it only once, when the screen is
     * created, so later changes do not refresh an open screen.
     */
    public static ArrayList<ClientEVN> listRslt = new ArrayList<>();

    ClientEVN clientevn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, or every findViewById call below returns null.
        setContentView(R.layout.form_evn_customer);
        modifyGUI();
        initButtonsEvent();
        textViewDisplay();

    }

    /**
     * display text view
     */
    protected void textViewDisplay() {

        TextView makh = (TextView) findViewById(R.id.ma);
        TextView tenkh = (TextView) findViewById(R.id.ten);
        TextView diachikh = (TextView) findViewById(R.id.diachi);

        // A null or empty list leaves the labels with their layout text, and only element 0 is
        // shown, with any further entries ignored.
        if (listRslt != null && !listRslt.isEmpty()) {
            clientevn = listRslt.get(0);
            makh.setText("MÃ KH :    " + clientevn.getMaKh());
            tenkh.setText("TÊN KH :   " + clientevn.getTenKh());
            diachikh.setText("ĐỊA CHỈ :   " + clientevn.getDiachiKh());
        }

    }


    protected void backAction() {
        finish();
    }

    /**
     * Button execute event
     */
    protected void initButtonsEvent() {
        Button btnBack = (Button) findViewById(R.id.btnBack);
        // The null check lets a layout without this button load without crashing.
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    backAction();
                }
            });
        }
    }

    /**
     * set the form title
     */
    protected void modifyGUI() {
        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        if (txtTitle != null) {
            txtTitle.setText(R.string.btitle_evn);
        }
    }

}
