/*
 * Binds Language entries to list rows. Each row shows the entry's text and flag, takes background
 * colors from a fixed cycle of color pairs, and carries the entry's code as its tag for
 * LanguageActivity's click listener.
 */
package call.alarm2.clock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class LanguageAdapter extends ArrayAdapter<Language> {
 
    Context context;
    int layoutResourceId;
    Language data[] = null;
 
    /**
     * The same array gives ArrayAdapter its item count and is kept here for indexed lookups in
     * getView.
     */
    public LanguageAdapter(Context context, int layoutResourceId, Language[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
     }
 
    /**
     * Shared by all instances: the first color of a pair fills the title background and the second
     * fills the flag container.
     */
    static List<Pair<String, String>> rowColors;
    static{
    	rowColors = new ArrayList<Pair<String, String>>();
 
		rowColors.add(new Pair("#16a085","#1abc9c"));
		rowColors.add(new Pair("#27ae60","#2ecc71"));
		rowColors.add(new Pair("#8e44ad","#9b59b6"));
		rowColors.add(new Pair("#f39c12","#f1c40f"));
		rowColors.add(new Pair("#d35400","#e67e22"));
		rowColors.add(new Pair("#c0392b","#e74c3c"));
		rowColors.add(new Pair("#2980b9","#3498db"));
		rowColors.add(new Pair("#2c3e50","#34495e"));
		rowColors.add(new Pair("#7f8c8d","#bdc3c7"));
    
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
 
        if(row == null)
        {
            // The cast means context must be an Activity, or a ClassCastException is thrown.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }
 
        ImageView imgFlag = row.findViewById(R.id.imageViewCountryFlag2);
        TextView txtTitle = row.findViewById(R.id.textViewLanguage);
        txtTitle.setText(data[position].getTextCountry());
        LinearLayout flagContainer = row.findViewById(R.id.linearLayoutFalgContainer);
 
        // Every entry needs a valid drawable id here.
        imgFlag.setImageDrawable(context.getResources().getDrawable(data[position].getImageId()));
        

        // Rows cycle through the nine pairs: position 10 gives 10 % 9 = 1, the second pair.
        Pair<String, String> colorPair = rowColors.get( (position % rowColors.size()) ); 
        
		txtTitle.setBackgroundColor(Color.parseColor(colorPair.first));
		flagContainer.setBackgroundColor(Color.parseColor(colorPair.second));


        // the language code is read back by the click listener
        row.setTag(data[position].getCode());

        
        return row;
    }
}
