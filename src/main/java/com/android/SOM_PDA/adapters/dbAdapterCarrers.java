package com.android.SOM_PDA.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.android.SOM_PDA.R;
import com.android.SOM_PDA.beans.dbObjectCarrers;
import com.beans.dbObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador del autocomplete con BDD ({@link dbObjectCarrers}).
 * 
 */

public class dbAdapterCarrers extends ArrayAdapter<dbObjectCarrers> {
	/**
	 * Shown rows come from suggestions and the search set from itemsAll, so this field is never
	 * read for display.
	 */
	int layoutResource;
	private ArrayList<dbObjectCarrers> itemsList;
	private Context context;
	private final List<dbObjectCarrers> itemsAll;
	private ArrayList<dbObjectCarrers> suggestions;
	private String filtr;
	
	  
	public dbAdapterCarrers(Context context, int viewResourceId, ArrayList<dbObjectCarrers> items, String calle, String codIVia){
	  super(context, viewResourceId, items);

	  this.context=context;
	  itemsList = items;
	  filtr = codIVia;
	  this.layoutResource=viewResourceId;
	  // Shallow copy of the starting items, made before the adapter's own list is changed.
	  // Filtering always scans this copy, so the clear() and add() calls in publishResults never
	  // shrink what can be found.
	  this.itemsAll=(ArrayList<dbObjectCarrers>) items.clone();
	  suggestions=new ArrayList<dbObjectCarrers>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent){
		return getCustomView(position, convertView, parent);
	}

	/**
	 * A new row is inflated on every call and convertView is not reused. The TextView is tagged
	 * with the item's id so a caller can read the id from the clicked view.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent)
	{  
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View row=inflater.inflate(layoutResource, parent, false);

		TextView importeField = (TextView)row.findViewById(R.id.text);
		importeField.setText(suggestions.get(position).getCalNom());

		//Poner el servei com tag del textView
		importeField.setTag(suggestions.get(position).getDboID());
		
		return importeField;
	}

	@Override
	public int getCount(){
	  return suggestions.size();
	}

	@Override
	public dbObjectCarrers getItem(int position){
	  return suggestions.get(position);
	}

	@Override
	public long getItemId(int pos){
	  return pos;
	}

	/**
	 * Metodo que permite encontrar cual es la posicion del items de la lista.
	 * @param dbObjec, item que buscamos en el combo.
	 * @return position int, posicion en la lista (el tamaño de la lista si no se encuentra).
	 */
	public int getItemPosition(dbObject dbObjec) {
		int position = suggestions.size();
		
		for(int i = 0; i < suggestions.size(); i++) {
			if (suggestions.get(i).getDboID().equals(dbObjec.getDboID())) {
				position = i;
				break;
			}
		}
		
		return position;
	}

	/**
	 * Metodo que permite encontrar cual es la posicion del items de la lista.
	 * @param Id, identificador del item que buscamos en el combo.
	 * @return position int, posicion en la lista (el tamaño de la lista si no se encuentra).
	 */
	public int getItemPosition(String Id) {
		int position = suggestions.size();
		
		for(int i = 0; i < suggestions.size(); i++) {
			if (suggestions.get(i).getDboID().equals(Id)) {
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
		  return ((dbObjectCarrers)(resultValue)).getCalNom();
	  }

	  @Override
	  protected FilterResults performFiltering(CharSequence constraint) {
	    FilterResults filterResults = new FilterResults();
	    
	    if(constraint != null) {

	     // Matches are collected in a new list that becomes results.values. suggestions, which
	     // backs getCount and getItem, is only replaced in publishResults.
	     ArrayList<dbObjectCarrers> matches = new ArrayList<dbObjectCarrers>();
	     for (dbObjectCarrers importe : itemsAll) {

        // Filtrem Accents
		String nomCarrerLowerCase = Normalizer.normalize(importe.getCalNom().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
		
		// Both sides are lowercased. A name matches if the typed text occurs in it as is or with
		// its accents stripped, e.g. "placa" matches "Plaça" through the NFD form.
		if(importe.getCalNom().toLowerCase().contains(constraint.toString().toLowerCase())
				|| nomCarrerLowerCase.contains(constraint.toString().toLowerCase())) {
	    	   matches.add(importe);
	    }
	    	 
	     }
	   
	     filterResults.values = matches;
	     filterResults.count = matches.size();
	   }
	   else{
	     // A null constraint gives count 0, so publishResults leaves the current rows as they are.
	     return new FilterResults();
	   }
	   return filterResults;
	  }

	  @Override
	  protected void publishResults(CharSequence contraint, FilterResults results) { 
	    @SuppressWarnings("unchecked")
	    ArrayList<dbObjectCarrers> filteredList = (ArrayList<dbObjectCarrers>) results.values;
	    // Only a non-empty result replaces the adapter's list. No match keeps the previous
	    // contents.
	    if(results != null && results.count > 0){
	      suggestions = filteredList;
	      clear(); 
	      for(dbObjectCarrers c : filteredList){
	        add(c);
	      }  
	      notifyDataSetChanged();
	    }
	  }  
	};
}
