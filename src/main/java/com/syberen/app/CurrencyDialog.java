package com.syberen.app;

import android.os.Bundle;

import com.syberen.app.actions.DropOff;

import java.util.ArrayList;

/**
 * Keypad dialog for a dollar amount typed as cents ("1250" shows "$12.50"). Enter with name "tip"
 * sets the current job's tip and redraws the tip screen; any other name adds a charge item of
 * that name to the current job and runs the drop-off step again.
 */
public class CurrencyDialog extends DecimalDialog {
	private String name = null;

	public CurrencyDialog(Dispatch ctx, String name) {
		super(ctx);
		this.name = name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (name.equals("tip")) prompt.setText(dispatch.getString(R.string.enter_tip));
		else prompt.setText(name);
		display();
	}

	@Override
	public void display() {
		input.setText(StringUtils.currency(cents() / 100));
	}

	public void enter() {
		double amount = cents() / 100;
		dismiss();

		if (name.equals("tip")) {
			dispatch.job().put("tip", amount);
			dispatch.startCredit();
		}
		else {
			ArrayList<Entity> jobItems;
			if (!dispatch.job().has("items")) {
				jobItems = new ArrayList<Entity>();
			} else {
				jobItems = dispatch.job().getList("items");
			}
			jobItems.add(new Entity().put("item_desc", name).put("amount", amount));
			// Put back, because getList copies items held as a JSON array.
			dispatch.job().put("items", jobItems);

			new DropOff(dispatch).action();
		}
	}

	private double cents() {
		return buffer.length() == 0 ? 0 : Double.parseDouble(buffer.toString());
	}
}
