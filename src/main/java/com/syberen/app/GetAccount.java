/*
 * Dialog that picks an account for the current job from Dispatch.accounts. The spinner lists each
 * account's account_name in list order, so the selected position indexes Dispatch.accounts
 * directly. Enter writes that account's id into the job as account_id, posts the job update,
 * closes and moves on to dispatch.signature(); Clear only closes.
 */
package com.syberen.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class GetAccount extends Dialog {
	private Spinner accounts = null;
	private Dispatch dispatch = null;
	private Button clear = null;
	private Button enter = null;
	private int position;

    public GetAccount(Dispatch d) {
        super(d);
        dispatch = d;

        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the empty onBackPressed, this leaves the two buttons as the only way to
        // close the dialog.
        this.setCanceledOnTouchOutside(false);

        setContentView(R.layout.get_account);
        
        accounts = (Spinner) findViewById(R.id.accounts);
        List<String> list = new ArrayList<String>();
        for (Entity account : Dispatch.accounts) {
        	Logger.d("account... " + account);
        	// An account without account_name shows as "<account_name>", the Entity.getString
        	// fallback.
        	list.add(account.getString("account_name"));
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(dispatch, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accounts.setAdapter(dataAdapter);
        
        accounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int p, long id) {
		        // Stays 0 until the spinner reports a selection, which matches its first item
		        // shown at start.
		        position = p;
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {}
		});

        clear = (Button) findViewById(R.id.logout_clear);
        clear.setBackgroundResource(Dispatch.dispatch.yellow);
        enter = (Button) findViewById(R.id.logout_enter);
        enter.setBackgroundResource(Dispatch.dispatch.green);

        clear.setOnClickListener(new View.OnClickListener() { public void onClick(View view) { dismiss(); } });
        enter.setOnClickListener(new View.OnClickListener() {public void onClick(View view) {
        	// Dispatch.accounts must be non-empty and unchanged since the spinner was built, or
        	// this index throws or picks another account.
        	Entity account = Dispatch.accounts.get(position);
            // A missing id is stored as -1, the getInt fallback.
            dispatch.job().put("account_id", account.getInt("id"));
        	// The update is posted before the dialog closes and the signature step opens.
        	dispatch.postJobUpdate(dispatch.job());
            GetAccount.this.dismiss(); 
            dispatch.signature();    		
        }});
    }
    
    protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }
    
    public void onBackPressed() {}
}
