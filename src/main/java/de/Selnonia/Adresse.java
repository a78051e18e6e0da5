package de.Selnonia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.Adressbuch.Adressbuch;
import de.Selnonia.Adressbuch.DBHelperAdressbuch;
import de.Selnonia.Hilfe.HelpAction;
import de.Selnonia.Warenkorb.Warenkorb;

import java.util.Arrays;

/**
 * The address form; it holds the address being entered. OK hands it back through the static
 * fields, with the chosen format in Selnonia.adressformat (in the cart's copy mode through
 * Warenkorb.copy_*); the address book fills and keeps them.
 */
public class Adresse extends Activity
{
	/**
	 * The address being edited, shared with the cart and the address book. This class writes only
	 * the fields' text into them.
	 */
	public static String name = "", zusatz = "", strasse = "", plz = "", stadt = "", land = "", ac = "";

	static final int ADRESSBUCH = 1;
	/**
	 * Keys in the spinner's order: position i stands for FORMATE[i], so the names in onCreate must
	 * keep this order.
	 */
	static final String[] FORMATE = {"Standard", "Zusatz", "Us", "Sonder"};

	EditText Name, Zusatz, Strasse, Plz, Stadt, Land, Ac;
	Spinner format;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adresse);
		Selnonia.googleScreen("Adresse");

		Name = (EditText) findViewById(R.id.Name);
		Zusatz = (EditText) findViewById(R.id.Zusatz);
		Strasse = (EditText) findViewById(R.id.Strasse);
		Plz = (EditText) findViewById(R.id.Plz);
		Stadt = (EditText) findViewById(R.id.Stadt);
		Land = (EditText) findViewById(R.id.Land);
		Ac = (EditText) findViewById(R.id.Ac);
		// Filled from the static fields, so the form shows the last address taken.
		zeigen();

		String[] namen = {getString(R.string.Adress_eu), getString(R.string.Adress_eu2), getString(R.string.Adress_us), getString(R.string.Adress_andere)};
		format = (Spinner) findViewById(R.id.Adress_format);
		format.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, namen));
		// An unknown or null format selects the first entry, Standard.
		format.setSelection(Math.max(0, Arrays.asList(FORMATE).indexOf(Selnonia.adressformat)));

		findViewById(R.id.AdressBook).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				startActivityForResult(new Intent(Adresse.this, Adressbuch.class), ADRESSBUCH);
			}
		});
		findViewById(R.id.adressespeichern1).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Copy the typed text into the static fields before saving.
				uebernehmen();
				// 0 is no row: the address goes into the book as a new entry
				new DBHelperAdressbuch(Adresse.this).saveData(0);
			}
		});
		findViewById(R.id.AdresseOk).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				uebernehmen();
				// In copy mode the address and format go to the cart's copy fields and
				// Selnonia.adressformat is left alone. The static address fields are written in
				// both cases.
				if(Warenkorb.Copymode == 1)
				{
					// a copy of a cart card for another recipient: the cart takes the address
					Warenkorb.copy_name = name; Warenkorb.copy_zusatz = zusatz; Warenkorb.copy_strasse = strasse;
					Warenkorb.copy_plz = plz; Warenkorb.copy_stadt = stadt; Warenkorb.copy_land = land; Warenkorb.copy_ac = ac;
					Warenkorb.copy_adressformat = FORMATE[format.getSelectedItemPosition()];
				}
				else
				{
					Selnonia.adressformat = FORMATE[format.getSelectedItemPosition()];
				}
				ende();
			}
		});

		HelpAction.HelpActionShow(this, getString(R.string.helpedad_1), findViewById(R.id.AdressBook), 4000,
				true, getString(R.string.helpedad_2), findViewById(R.id.adressespeichern1));
	}

	void zeigen()
	{
		Name.setText(name);
		Zusatz.setText(zusatz);
		Strasse.setText(strasse);
		Plz.setText(plz);
		Stadt.setText(stadt);
		Land.setText(land);
		Ac.setText(ac);
	}

	void uebernehmen()
	{
		name = Name.getText().toString();
		zusatz = Zusatz.getText().toString();
		strasse = Strasse.getText().toString();
		plz = Plz.getText().toString();
		stadt = Stadt.getText().toString();
		land = Land.getText().toString();
		ac = Ac.getText().toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// the book has loaded the chosen entry into the static fields
		if(requestCode == ADRESSBUCH && resultCode == RESULT_OK)
		{
			// Any other result leaves the form as it was typed.
			zeigen();
		}
	}

	public void ende()
	{
		// The result carries nothing; the caller reads the address from the static fields.
		setResult(RESULT_OK, new Intent());
		super.finish();
	}
}
