/*
 * Feeds the address-book list: each table row becomes one group showing its name and one child
 * showing the address parts with load and delete buttons. The constructor reads the whole table
 * twice. The first pass builds group strings "Name#_id", and the second builds child strings that
 * join seven columns and _id with '#'. Group i and child entry i are paired only by list position.
 * Row views split these strings back apart. The buttons parse the trailing _id, then either load
 * that row into the static address fields and close the screen, or delete it and rebuild the list.
 */
package de.Selnonia.Adressbuch;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.Selnonia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class myAdressbuchAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Indexed as [group][child][0]: each group gets a single child list, which holds exactly one
     * '#'-joined string.
     */
    private ArrayList<ArrayList<ArrayList<String>>> children;
    private ArrayList<String> groups;
    /**
     * Array copy of groups, replaced each time a row is read, so after the constructor it matches
     * groups.
     */
    String[] groups_list;

    HashMap<String, String> map2 = new HashMap<String, String>();

    public myAdressbuchAdapter(Context context)
    {
       
        this.context = context;
        // Both lists are fixed at construction; later table changes appear only after
        // Adressbuch.update builds a new adapter.
        groups = this.getGroupResults();
        children = this.getChildResults();
    }

    public boolean areAllItemsEnabled()
    {
        return true;
    }
    public ArrayList<String> getChild(int groupPosition, int childPosition)
    {
        // Each group holds one child, so childPosition is 0 and the returned list has a single
        // string.
        return children.get(groupPosition).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition)
    {
        // With one child per group this returns 0 for every child.
        return childPosition;
    }

    /**
     * The child string is split on '#' into teil1..teil7 in the order name, zusatz, strasse, plz,
     * stadt, land, ac; the id is what follows the last '#'.
     */
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent)
    {
    	HashMap<String, String> map = new HashMap<String, String>();
        
        String child = getChild(groupPosition, childPosition).get(0);
        
     
        if (child.equals("")){
        	
        }
        int i = 0;
        // StringTokenizer skips the empty token between adjacent '#', which is why getChildResults
        // stores empty columns as one space so all eight parts keep their places. Example: "N# #S
        // 1#12345#Ort#DE# #7" gives teil1 "N", teil2 " ", teil7 " " and id "7".
        StringTokenizer st = new StringTokenizer(child, "#");
        while(st.hasMoreTokens()) {
             i++;
            map.put("teil" + String.valueOf(i), st.nextToken());
        }
        
        final String name = map.get("teil1");
		final String zusatz = map.get("teil2");
		final String strasse = map.get("teil3");
		final String plz = map.get("teil4");
		final String stadt = map.get("teil5");
		final String land = map.get("teil6");
		final String ac = map.get("teil7");
		// the id follows the last #, even where a field holds a # and shifts the others
		final String id = child.substring(child.lastIndexOf("#") + 1);
    	

    // inflate the child row layout
        if (convertView == null){
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.adressbuch_childs, null);
        }


        final TextView Name = (TextView) convertView.findViewById(R.id.a_detail_Name);
        Name.setText(name);
        // Both branches set visibility because a recycled convertView may still hold another row's
        // state; INVISIBLE hides the text but keeps its space in the layout.
        if (name.equals("")){
        	Name.setVisibility(View.INVISIBLE);
        } else {
        	Name.setVisibility(View.VISIBLE);
        }        
        
        final TextView Zusatz = (TextView) convertView.findViewById(R.id.a_detail_Zusatz);
        Zusatz.setText(zusatz);
        // A column stored empty arrives here as " ", which is not equal to "", so it stays VISIBLE
        // and shows a blank.
        if (zusatz.equals("")){
        	Zusatz.setVisibility(View.INVISIBLE);
        } else {
        	Zusatz.setVisibility(View.VISIBLE);
        }
        
        final TextView Strasse = (TextView) convertView.findViewById(R.id.a_detail_Strasse);
        Strasse.setText(strasse);
        if (strasse.equals("")){
        	Strasse.setVisibility(View.INVISIBLE);
        } else {
        	Strasse.setVisibility(View.VISIBLE);
        }        
        
        final TextView Plz = (TextView) convertView.findViewById(R.id.a_detail_Plz);
        Plz.setText(plz);
        if (plz.equals("")){
        	Plz.setVisibility(View.INVISIBLE);
        } else {
        	Plz.setVisibility(View.VISIBLE);
        }
        
        final TextView Stadt = (TextView) convertView.findViewById(R.id.a_detail_Stadt);
        Stadt.setText(stadt);
        if (stadt.equals("")){
        	Stadt.setVisibility(View.INVISIBLE);
        } else {
        	Stadt.setVisibility(View.VISIBLE);
        }
        
        final TextView Land = (TextView) convertView.findViewById(R.id.a_detail_Land);
        Land.setText(land);
        if (land.equals("")){
        	Land.setVisibility(View.INVISIBLE);
        } else {
        	Land.setVisibility(View.VISIBLE);
        }
        
        final TextView Ac = (TextView) convertView.findViewById(R.id.a_detail_Ac);
        Ac.setText(ac);
        if (ac.equals("")){
        	Ac.setVisibility(View.INVISIBLE);
        } else {
        	Ac.setVisibility(View.VISIBLE);
        }
        
        Button laden = (Button) convertView.findViewById(R.id.Laden);
        // Listeners are attached anew on every bind so a recycled row acts on the id of the row it
        // now shows.
        laden.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
				int myNum = 0;

				try {
					// If id does not parse, myNum stays 0 and that value is passed on.
					myNum = Integer.parseInt(id);
				} catch (NumberFormatException nfe) {
					System.out.println("Could not parse " + nfe);
				}

            	// Uses Selnonia.mContext instead of this adapter's context.
            	DBHelperAdressbuch dbHelper = new DBHelperAdressbuch(Selnonia.mContext);
                // Order matters: the statics must be filled before ende finishes the screen with
                // RESULT_OK.
                dbHelper.loadAdresse(myNum);
                Adressbuch.ende();
            }
        });
        
        Button loeschen = (Button) convertView.findViewById(R.id.Loschen);
        loeschen.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
				int myNum = 0;

				try {
					myNum = Integer.parseInt(id);
				} catch (NumberFormatException nfe) {
					System.out.println("Could not parse " + nfe);
				}
				
            	DBHelperAdressbuch dbHelper = new DBHelperAdressbuch(Selnonia.mContext);
                // deleteAdresse ends by calling Adressbuch.update, so the list is rebuilt without
                // this row.
                dbHelper.deleteAdresse(myNum);
            }
        });
        return convertView;
    }

    public int getChildrenCount(int groupPosition)
    {
        // Always 1 for groups built by getChildResults.
        return children.get(groupPosition).size();
    }

    public String getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    public int getGroupCount()
    {
        return groups.size();
    }

    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent)
    {
    	HashMap<String, String> map = new HashMap<String, String>();
        int i = 0;
        // The group string is "Name#_id", and only the name before the last # is shown, so an
        // empty name stays empty and a # in the name stays.
        String group = getGroup(groupPosition);
        StringTokenizer st = new StringTokenizer(group, "#");
        while(st.hasMoreTokens()) {
             i++;
            map.put("teil" + String.valueOf(i), st.nextToken());
        }
        
        // inflate the group row layout
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            convertView = inflater.inflate(R.layout.adressbuch_group, null);
        }

        TextView groupname = (TextView) convertView.findViewById(R.id.adressbuch_name);
        // Cuts at the last '#': "N#7" shows "N" and "#7" shows an empty name.
        groupname.setText(group.substring(0, group.lastIndexOf("#")));
        return convertView;
    }

    public boolean hasStableIds()
    {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }
    
    private ArrayList<String> getGroupResults(){
    	 
        // Constructing the helper creates the table if it is missing, so the query below finds it
        // even on a first run.
        DBHelperAdressbuch dbHelper = new DBHelperAdressbuch(Selnonia.mContext);
        Selnonia.mContext.openOrCreateDatabase(dbHelper.DBName,Context.MODE_PRIVATE,null).close();
        SQLiteDatabase DB = dbHelper.getReadableDatabase();
        String Group = null;
        ArrayList<String> resultList = new ArrayList<String>();
        
		Cursor c = DB
                .rawQuery(
                        "SELECT _id, Name, Zusatz, Strasse, Plz, Stadt, Land, Ac, Option1, Option2, Option3,Option4,Option5 FROM "
                                + dbHelper.tableName + ";", null);

 
        
        while (c.moveToNext()) {

        	 // Example: a row with _id 7 and Name "N" yields "N#7"; _id is read back as a string.
        	 Group = c.getString(c.getColumnIndex("Name")) + "#" + c.getString(((c
                     .getColumnIndex("_id"))));
        	Log.d("Group", Group);
			try {
     			
				resultList.add(Group);

				groups_list = new String[resultList.size()];
				groups_list = resultList.toArray(groups_list);
				
             }
             catch (Exception e) {
                 Log.e("DATABASE GET", "Error "+e.toString());
             }
        }

        c.close();
        DB.close();
        
        return resultList;
    }

    private ArrayList<ArrayList<ArrayList<String>>> getChildResults(){
    	 
        DBHelperAdressbuch dbHelper = new DBHelperAdressbuch(Selnonia.mContext);
        Selnonia.mContext.openOrCreateDatabase(dbHelper.DBName,Context.MODE_PRIVATE,null).close();
        SQLiteDatabase DB = dbHelper.getReadableDatabase();
        ArrayList<ArrayList<ArrayList<String>>> resultList = new ArrayList<ArrayList<ArrayList<String>>>();
		
        Cursor c = DB
                .rawQuery(
                        "SELECT _id, Name, Zusatz, Strasse, Plz, Stadt, Land, Ac, Option1, Option2, Option3,Option4,Option5 FROM "
                                + dbHelper.tableName + ";", null);

        // Counts rows added so far, so resultList.get(i) is always the entry appended in the same
        // pass.
        int i = 0;
        
        while (c.moveToNext()) {

        	String name = c.getString(c.getColumnIndex("Name"));
        	String zusatz = c.getString(c.getColumnIndex("Zusatz"));
    		String strasse = c.getString(c.getColumnIndex("Strasse"));
    		String plz = c.getString(c.getColumnIndex("Plz"));
    		String stadt = c.getString(c.getColumnIndex("Stadt"));
    		String land = c.getString(c.getColumnIndex("Land"));
    		String ac = c.getString(c.getColumnIndex("Ac"));
    		String id = c.getString(c.getColumnIndex("_id"));
 
    		// Empty columns become one space so the tokenizer in getChildView still finds eight
    		// tokens in their fixed order.
    		if (name.equals("")) {
				name = " ";
			}
    		if (zusatz.equals("")) {
    			zusatz = " ";
			}
    		if (strasse.equals("")) {
    			strasse = " ";
			}
    		if (plz.equals("")) {
    			plz = " ";
			}
    		if (stadt.equals("")) {
    			stadt = " ";
			}
    		if (land.equals("")) {
    			land = " ";
			}
    		if (ac.equals("")) {
				ac = " ";
			}
    		if (id.equals("")) {
    			id = " ";
			}
    			
    		// Example: Name "N", empty Zusatz, _id 7 and other parts filled gives "N# #S
    		// 1#12345#Ort#DE#AC#7", with _id always last.
    		String Childs = name +"#"+ zusatz +"#"+ strasse +"#"+ plz +"#"+ stadt +"#"+ land +"#"+ ac +"#"+ id ;
    		Log.d("Childs", Childs);
			try {
     			
				// Adds a new group entry, gives it one child list, and stores the joined string as
				// that child's only element.
				resultList.add(new ArrayList<ArrayList<String>>());
				resultList.get(i).add(new ArrayList<String>());
				resultList.get(i).get(0).add(Childs);
				i++;
				
             }
             catch (Exception e) {
                 Log.e("DATABASE GET", "Error "+e.toString());
             }
        }

        c.close();
        DB.close();
        
        return resultList;
    }
}
