package com.android.SOM_PDA.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.R;
import com.beans.dbObjectNonotify;

import java.util.ArrayList;

/**
 * Adaptador del autocomplete con BDD ({@link dbObjectNonotify}).
 * 
 */

public class dbAdapterNonotify extends ArrayAdapter<dbObjectNonotify> {
	int layoutResource;
	private Context context;
	private final ArrayList<dbObjectNonotify> itemsAll;
	private ArrayList<dbObjectNonotify> filteredList;
	private String filtr;
	
	/**
	 * items only seeds the ArrayAdapter. The search set is IniciBBDD.dt.getArrNonoti(), and
	 * numMarcaVehi is not read.
	 */
	public dbAdapterNonotify(Context context, int viewResourceId, int numMarcaVehi, ArrayList<dbObjectNonotify> items, String filter){
	  super(context, viewResourceId, items);
	  
	  this.context = context;
	  this.filtr = filter;
	  this.layoutResource = viewResourceId;
	  this.itemsAll = IniciBBDD.dt.getArrNonoti();
	  filteredList = new ArrayList<dbObjectNonotify>();
	  
	  // The description is upper-cased but filter is not, so filter must be upper-case to match
	  // letters. The starting rows are the entries whose description contains it.
	  for(dbObjectNonotify nonoti : itemsAll){
		  if(nonoti.getDesNo().toUpperCase().contains(filter)){
			  filteredList.add(nonoti);
	      }
	  }
	  
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent){
		return getCustomView(position, convertView, parent);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent)
	{  
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View row=inflater.inflate(layoutResource, parent, false);

		TextView importeField = (TextView)row.findViewById(R.id.text);
		// The tag is getCodNo(), the same code getItemPosition(String) compares against.
		importeField.setText(filteredList.get(position).getDesNo());

		//Poner el servei com tag del textView
		importeField.setTag(filteredList.get(position).getCodNo());
		
		return importeField;
	}

	@Override
	public int getCount(){
	  return filteredList.size();
	}

	@Override
	public dbObjectNonotify getItem(int position){
	  return filteredList.get(position);
	}

	@Override
	public long getItemId(int pos){
	  return pos;
	}

	/**
	 * Metodo que permite encontrar cual es la posicion del items de la lista.
	 * @param nonotify, item que buscamos en el combo.
	 * @return position int, posicion en la lista (el tamaño de la lista si no se encuentra).
	 */
	public int getItemPosition(dbObjectNonotify nonotify) {
		int position = filteredList.size();
		
		for(int i = 0; i < filteredList.size(); i++) {
			if (filteredList.get(i).getCodNo().equals(nonotify.getCodNo())) {
				position = i;
				break;
			}
		}
		
		return position;
	}

	/**
	 * Metodo que permite encontrar cual es la posicion del items de la lista.
	 * @param Id, codigo del item que buscamos en el combo.
	 * @return position int, posicion en la lista (el tamaño de la lista si no se encuentra).
	 */
	public int getItemPosition(String Id) {
		int position = filteredList.size();
		
		for(int i = 0; i < filteredList.size(); i++) {
			if (filteredList.get(i).getCodNo().equals(Id)) {
				position = i;
				break;
			}
		}
		
		return position;
	}
	
	@Override
	public Filter getFilter() {
	  return nameFilter;
	}

	
	Filter nameFilter = new Filter() {
	  @Override
	  public String convertResultToString(Object resultValue) {
		  return ((dbObjectNonotify)(resultValue)).getDesNo();
	  }

	  @Override
	  protected FilterResults performFiltering(CharSequence constraint) {
	    FilterResults filterResults = new FilterResults();
	    
	    if(constraint != null) {

		     // A new list is built here instead of clearing the old one. publishResults installs
		     // results.values as filteredList and iterates it.
		     ArrayList<dbObjectNonotify> list = new ArrayList<dbObjectNonotify>();
		     
		     for(dbObjectNonotify nonoti : itemsAll){
		    	 // The constraint is compared as typed against the upper-cased description, so
		    	 // lowercase input matches no letters.
		    	 if(nonoti.getDesNo().toUpperCase()
                         .contains(constraint))
		         {
		        	 list.add(nonoti);
		         }
		     }

	     filterResults.values = list;
	     filterResults.count = list.size();
	   }
	   else{
	     // filteredList keeps its previous contents when the constraint is null.
	     return new FilterResults();
	   }
	   return filterResults;
	  }

	  @Override
	  protected void publishResults(CharSequence contraint, FilterResults results) { 
	    if(results != null && results.values != null){
	      filteredList = (ArrayList<dbObjectNonotify>) results.values;
	    }
	    // The ArrayAdapter's own list is cleared even when nothing matches. getCount and getItem
	    // read filteredList instead.
	    clear(); 
	    if(results != null && results.count > 0){
	      for(dbObjectNonotify c : filteredList){
	        add(c);
	      }  
	      notifyDataSetChanged();
	    }
	  }  
	};

}
