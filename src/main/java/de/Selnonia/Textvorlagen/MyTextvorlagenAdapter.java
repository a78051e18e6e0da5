/*
 * Feeds the template screen's expandable list from the textvorlagen table. Each row becomes one
 * group showing its first ten characters and exactly one child showing the full text, with the
 * Laden and Loschen buttons. The constructor reads both lists once, with two separate queries over
 * the same rows, and group i is paired with child i purely by position. Rows carry their id as
 * text#id strings, which are split again at the last # when drawn. Laden copies the row into the
 * shared template and closes the screen; Loschen removes the row, after which the screen builds a
 * new adapter.
 */
package de.Selnonia.Textvorlagen;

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

public class MyTextvorlagenAdapter extends BaseExpandableListAdapter{
	private ArrayList<String> groups;
    /**
     * The outer index is the group. Each group holds one inner list, and that list's only string,
     * at index 0, is the full text#id.
     */
    private ArrayList<ArrayList<ArrayList<String>>> children;
    private Context context;
    String[] groups_list;
    HashMap<String, String> map2 = new HashMap<String,String>();
   
    public MyTextvorlagenAdapter(Context context) {
         this.context = context;
         groups = getGroupResults();
         children = getChildResults();
    }

    
    public boolean areAllItemsEnabled() {
           return true;
    }

    /**
     * Returns the single-element list; callers take get(0) for the text#id string.
     */
    public ArrayList<String> getChild(int groupPosition, int childPosition) {
           return children.get(groupPosition).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
           return childPosition;
    }

    /**
     * This is 1 for every group built by getChildResults.
     */
    public int getChildrenCount(int groupPosition) {
            return children.get(groupPosition).size();
    }

    public String getGroup(int groupPosition) {
           return groups.get(groupPosition);
    }

    public int getGroupCount() {
          return groups.size();
    }

    public long getGroupId(int groupPosition) {
          return groupPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    
    HashMap<String, String> map = new HashMap<String, String>();
       	 String group = getGroup(groupPosition);
    	// Splits text#id; the text may itself contain #, so the shown text is all before the last #.
    	StringTokenizer st = new StringTokenizer(group, "#");
    	int i = 0;
    	while(st.hasMoreTokens()) 
    	{
    	    i++;
    	    map.put("teil"+String.valueOf(i), st.nextToken());
    	}

    	// Reuses a recycled row view when the list offers one, and inflates the group layout only
    	// otherwise.
    	if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.textvorlagen_group, null);
       }
        TextView groupname = (TextView) convertView.findViewById(R.id.textvorlagen_name);
        // For example, "Liebe Grüß...#5" is shown as "Liebe Grüß...".
        groupname.setText(group.substring(0, group.lastIndexOf("#")));
        return convertView;
    }
   
   public View getChildView(int groupPosition, int childPosition,
           boolean isLastChild, View convertView, ViewGroup parent) {
      
	   HashMap<String, String> map = new HashMap<String, String>();
	   String child = getChild(groupPosition, childPosition).get(0);
	   String txt = "";
	   
	   
	   StringTokenizer st = new StringTokenizer(child, "#");
   	int i = 0;
   	while(st.hasMoreTokens()) 
   	{
   	    i++;
   	    map.put("teil"+String.valueOf(i), st.nextToken());
   	}

   	// The id follows the last #, as the text itself may hold # and numbers.
   	txt = child.substring(0, child.lastIndexOf("#"));
   	// id is final so the two click listeners below can capture it. For example, "Hallo #1#5" gives
   	// the text "Hallo #1" and the id "5".
   	final String id = child.substring(child.lastIndexOf("#") + 1);
   	   
   	
   	 if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.textvorlagen_childs, null);
           
   	 }

   	TextView Text = (TextView)convertView.findViewById(R.id.a_detail_Text);
   	Text.setText(txt);
   	Button laden = (Button)convertView.findViewById(R.id.Laden);
   		laden.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
          
     		// If the id fails to parse, myNum stays 0 and that value is used as the id.
     		int myNum = 0;
     		try {
     		    myNum = Integer.parseInt(id);
               } catch(NumberFormatException nfe) {
                   System.out.println("Could not parse " + nfe);
               }
     	   	    	// A new helper is built on each click, and its constructor re-runs CREATE
     	   	    	// TABLE IF NOT EXISTS before the row is read into Text.Grusstextvorlage.
     	   	    	DBHelperTextvorlagen dbHelper = new DBHelperTextvorlagen(Selnonia.mContext);
     			dbHelper.loadTextvorlage(myNum);
     			// Closes the screen with RESULT_OK only after the template field has been set.
     			Textvorlagen.ende();
           }
       });
   		Button loschen = (Button)convertView.findViewById(R.id.Loschen);
   		loschen.setOnClickListener(new View.OnClickListener() {
	           public void onClick(View v) {
	          
	     		int myNum = 0;
	     		try {
	     		    myNum = Integer.parseInt(id);
	               } catch(NumberFormatException nfe) {
	                   System.out.println("Could not parse " + nfe);
	               }
	     	   	    	DBHelperTextvorlagen dbHelper = new DBHelperTextvorlagen(Selnonia.mContext);
	     			// deleteTextvorlage also calls Textvorlagen.update, which replaces this
	     			// adapter with one re-read from the table.
	     			dbHelper.deleteTextvorlage(myNum);
	           }
	       });

        return convertView;
   }

 

   private ArrayList<String> getGroupResults() {
       DBHelperTextvorlagen dbHelper = new DBHelperTextvorlagen(Selnonia.mContext); 			
       SQLiteDatabase DB = Selnonia.mContext.openOrCreateDatabase(DBHelperTextvorlagen.DBName, Context.MODE_PRIVATE, null);
       DB.close();
       DB = dbHelper.getReadableDatabase();                    
       ArrayList<String> resultList = new ArrayList<String>();
       // There is no ORDER BY, so groups and children pair up only while this query returns rows
       // in the same order as the one in getChildResults.
       Cursor c = DB.rawQuery("SELECT _id, Text FROM " + DBHelperTextvorlagen.tableName + ";",
    		null);    
       String Group = "";
       
       while (c.moveToNext()) {
            	String action = c.getString(c.getColumnIndex("Text"));
            	
            	int laenge = 10;

            	// Keeps the first ten characters, because length - (length - 10) is 10. For
            	// example, "Liebe Grüße aus Rom" (19 characters) becomes "Liebe Grüß".
            	if (action.length()>laenge){
            		action =  action.substring(0,action.length() - (action.length() - laenge));
            	}
            	
               // The ellipsis is added to every text, even one of ten characters or fewer, so
               // "Hallo" becomes "Hallo...".
               action = action + "...";
               
	           // The id is appended after #, e.g. "Liebe Grüß...#5", for getGroupView to strip off
	           // again.
	           Group =  action + "#" + c.getString(c.getColumnIndex("_id"));
            	
	           Log.d("Group", Group);
	           
           try {
	           resultList.add(Group);
               groups_list = new String[resultList.size()];
               groups_list = resultList.toArray(groups_list);
           } catch (Exception e) {
             Log.e("DATABASE GET", "Error " + e.toString());
             
           }
        }
        c.close();
        DB.close();
       return resultList;
   }

   

   
   private ArrayList<ArrayList<ArrayList<String>>> getChildResults() {
	    DBHelperTextvorlagen dbHelper = new DBHelperTextvorlagen(Selnonia.mContext); 			
	       SQLiteDatabase DB = Selnonia.mContext.openOrCreateDatabase(DBHelperTextvorlagen.DBName, Context.MODE_PRIVATE, null);
	       DB.close();
	       DB = dbHelper.getReadableDatabase();                    
	       ArrayList<ArrayList<ArrayList<String>>> resultList = new ArrayList<ArrayList<ArrayList<String>>>();
	       Cursor c = DB.rawQuery("SELECT _id, Text FROM " + DBHelperTextvorlagen.tableName + ";",
	    		null);    
	       String Childs = "";
	       // i is the index of the outer entry just appended, so each new entry receives its own
	       // inner list.
	       int i = 0;
	  
	       
	       while (c.moveToNext()) {
	              String txt = c.getString(c.getColumnIndex("Text"));
	              String id = c.getString(c.getColumnIndex("_id"));
	              
	              // Keeps the full, untruncated text, e.g. "Hallo #1#5" for the text "Hallo #1"
	              // and id 5.
	              Childs = txt + "#" + id;
	        	   
            
	              Log.d("Childs", Childs);
	              
	           try {
	              resultList.add(new ArrayList<ArrayList<String>>());
               resultList.get(i).add(new ArrayList<String>());
               resultList.get(i).get(0).add(Childs);            
              i++;
           }              
           
           catch (Exception e) {
             Log.e("DATABASE GET", "Error " + e.toString());
            }
           }

        c.close();
        DB.close();
       return resultList;
   }
  
}
