/*
 * Manages the SMS reply templates stored through DBAdapter. refresh reloads the rows into
 * templates and rebuilds the list from them, so a tapped list position indexes the same row. Every
 * change goes to the database first and is followed by refresh. The database is opened in onCreate
 * and closed in onDestroy.
 */
package com.lanleria.fullcallersinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

/**
 * The SMS template manager of the Pro version: lists the templates in their order; a tap offers
 * edit, move up, move down, delete, add above and add underneath; the button adds one at the end.
 */
public class SmsShablonsManagerActivity extends Activity {
	private DBAdapter dbAdapter;
	private ListView smsListView;
	/**
	 * Holds the rows in list order and is replaced on every refresh; the dialogs index into it by
	 * position.
	 */
	private List<AdapterItem<String>> templates;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shablons_manager);
		dbAdapter = new DBAdapter(this);
		dbAdapter.Open();
		smsListView = (ListView) findViewById(R.id.smsListView);
		smsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showActions(position);
			}
		});
		findViewById(R.id.addSmsShablonButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askText("", new TextListener() {
					public void onText(String text) {
						// The new text goes to addSmsShablon; askText's OK handler refreshes after
						// this runs.
						dbAdapter.addSmsShablon(text);
					}
				});
			}
		});
		refresh();
	}

	@Override
	protected void onDestroy() {
		dbAdapter.Close();
		super.onDestroy();
	}

	private void refresh() {
		templates = dbAdapter.getAllSmsTemplates();
		// A fresh adapter each time keeps the shown rows in step with templates.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (AdapterItem<String> item : templates) {
			adapter.add(item.value);
		}
		smsListView.setAdapter(adapter);
	}

	private void showActions(final int position) {
		// The row is read before the dialog opens, so every action works on the row that was
		// tapped.
		final AdapterItem<String> item = templates.get(position);
		String[] actions = { getString(R.string.smsTemplateMenuEdit), getString(R.string.smsTemplateMenuMoveUp),
				getString(R.string.smsTemplateMenuMoveDown), getString(R.string.smsTemplateMenuDelete),
				getString(R.string.smsTemplateMenuAddAbove), getString(R.string.smsTemplateMenuAddUnderneath) };
		new AlertDialog.Builder(this).setTitle(R.string.smsTemplateActions)
				.setItems(actions, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The cases follow the order of the actions array, and the two must match.
						switch (which) {
						case 0:
							askText(item.value, new TextListener() {
								public void onText(String text) {
									dbAdapter.editSmsTemplate(item.id, text);
								}
							});
							break;
						case 1:
							swap(position, position - 1);
							break;
						case 2:
							swap(position, position + 1);
							break;
						case 3:
							dbAdapter.deleteSmsShablon(item.id);
							// Delete has no confirmation and refreshes by itself, since it does
							// not go through askText.
							refresh();
							break;
						case 4:
							// Inserting after the template above puts the new one in this one's place.
							final long above = position > 0 ? templates.get(position - 1).id : 0;
							// At the top, 0 is passed as the id above.
							askText("", new TextListener() {
								public void onText(String text) {
									dbAdapter.insertAfterSmsTemplate(above, text);
								}
							});
							break;
						case 5:
							askText("", new TextListener() {
								public void onText(String text) {
									// Inserts after the tapped row, so the new template lands just
									// underneath it.
									dbAdapter.insertAfterSmsTemplate(item.id, text);
								}
							});
							break;
						}
					}
				}).show();
	}

	/** Exchanges the positions of two neighbouring templates; at either end nothing moves. */
	private void swap(int position, int other) {
		// Moving the first row up or the last row down gives an index out of range, which is
		// ignored.
		if (other < 0 || other >= templates.size()) {
			return;
		}
		AdapterItem<String> a = templates.get(position);
		AdapterItem<String> b = templates.get(other);
		// Swaps the stored order values, not the list indexes: if a has position 7 and b has 5, a
		// gets 5 and b gets 7, and the refresh lists them the other way round.
		dbAdapter.setPosition(a.id, b.position);
		dbAdapter.setPosition(b.id, a.position);
		refresh();
	}

	private interface TextListener {
		void onText(String text);
	}

	/** Asks for a template's text; OK with some text hands it on and lists the templates again. */
	private void askText(String text, final TextListener listener) {
		final EditText edit = new EditText(this);
		edit.setText(text);
		new AlertDialog.Builder(this).setTitle(R.string.smsTemplateEditTitle).setMessage(R.string.smsTemplateEditMessage)
				.setView(edit).setPositiveButton(R.string.dialogOk, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Empty text is ignored: neither the listener nor refresh runs, and the
						// dialog simply closes.
						if (edit.getText().length() > 0) {
							listener.onText(edit.getText().toString());
							refresh();
						}
					}
				}).setNegativeButton(R.string.dialogCancel, null).show();
	}
}
