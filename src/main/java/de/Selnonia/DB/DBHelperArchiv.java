package de.Selnonia.DB;

import android.content.Context;

/**
 * The archive's access to SelnoniaArchiv.db; the same file and tables as the cart's.
 */
public class DBHelperArchiv extends DBHelperWarenkorb {

    /**
     * Opening it also makes both tables, as DBHelperWarenkorb does.
     */
    public DBHelperArchiv(Context context) {
        super(context);
    }
}
