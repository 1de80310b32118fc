/*
 * Parses a ticket-validation JSON response into an ObjValidarTicket holding the validated minutes,
 * the parking tickets sorted by end time with the latest first, and the reports sorted by date and
 * time with the latest first. The constructor hands the string to a same-named private method that
 * does all the parsing. Each ticket or report is placed by a finder that returns the index of the
 * first older entry, and by a shift routine that opens that slot. Parse errors are logged, not
 * thrown, so callers may get a null or partly filled result.
 */
package com.android.SOM_PDA;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultValidacioTicket {
	
	/**
	 * Null when the input string is null; otherwise created before parsing, so a failure leaves it
	 * partly filled, for example with objMinutVT null and both lists empty when the JSON text
	 * itself is malformed.
	 */
	private ObjValidarTicket obj_resultadoValidacion;
	
		public ResultValidacioTicket (String jsonResuVali){
			ResultValidacioTicket(jsonResuVali);
		}
		
		public ObjValidarTicket getObj_resultadoValidacion() {
			return obj_resultadoValidacion;
		}
	
		/** Construye un ResultadoValidacion a partir de un JSON y lo almacena en el "atributo" obj_resultadoValidacion */
		private void ResultValidacioTicket(String jsonStr){
		        if (jsonStr == null) 
		        {
		        	this.obj_resultadoValidacion = null;
		            return;
		        }
		        
		        try
		        {
		        	this.obj_resultadoValidacion = new ObjValidarTicket();
		        	JSONObject jsonObject = new JSONObject(jsonStr);
		            // A missing ResultadoValidacion object throws here and ends parsing in the
		            // catch below.
		            JSONObject jsonObjectVal = jsonObject.getJSONObject("ResultadoValidacion");
		            
		            //verificar datos
		            String statusCorrect = "";		            
		            // statusCorrect and esReserva are optional: any lookup failure leaves them
		            // empty, and an empty statusCorrect is treated like success.
		            try{
		            	statusCorrect = jsonObjectVal.get("statusCorrect").toString();           	
		            }
		            catch(Exception e){}
		            
		            String esReserva = "";
		            try
		            {
		            	esReserva = jsonObjectVal.get("esReserva").toString(); 
		            }
		            catch(Exception e){}
		            
	        		this.obj_resultadoValidacion.objMinutVT = new minutosValidacioTicket();
		            		            
		            // Only the exact text False stops here, with both values set to 0 and the
		            // tickets and denuncies arrays left unread.
		            if (statusCorrect.equals("False")) //La matricula NO se ha podido validar corectamente con los tickets
		            {
		            	this.obj_resultadoValidacion.objMinutVT.minutos ="0";
	            		this.obj_resultadoValidacion.objMinutVT.numTicket = "0";
	            		return;
		            }else{			        
			            // Unlike the status fields, these keys are required; a missing key jumps
			            // to the catch with both lists still empty.
			            this.obj_resultadoValidacion.objMinutVT.minutos =jsonObjectVal.getString("minutos");
			            this.obj_resultadoValidacion.objMinutVT.numTicket = jsonObjectVal.getString("numTicket");
		            }
		            		            
		            JSONArray jArrayt = jsonObject.getJSONArray("tickets");
		            if(jArrayt.length()>0)
		            {
			            for (int i=0; i < jArrayt.length(); i++) 
			            {
			            	ticketValidacioTicket t = new ticketValidacioTicket();
		                    JSONObject jObjecttic = jArrayt.getJSONObject(i);
		                    
		                    t.minutosPagados = jObjecttic.getString("minutosPagados");
		                    t.tiempoFin = jObjecttic.getString("tiempoFin");
		                    t.tiempoInicio = jObjecttic.getString("tiempoInicio");
		                    t.zonaSomId = jObjecttic.getString("zonaSomId");
		                    t.idTicket = jObjecttic.getString("idTicket");
		                    
		                    // Keeps the list sorted by tiempoFin descending: pos is where the new
		                    // ticket must go, or -1 to append it at the end.
		                    int pos = int_isMaximInArray(this.obj_resultadoValidacion.l_ticketsVT,jObjecttic.getString("tiempoFin"));
		                    if (pos==-1)
		                    	this.obj_resultadoValidacion.l_ticketsVT.add(t);
		                    else
		                    	reordenarArray(this.obj_resultadoValidacion.l_ticketsVT, t, pos);
		                    
			            }
		            }
		            
			            JSONArray jArrayd = jsonObject.getJSONArray("denuncies");
			            if(jArrayd.length()>0)
			            {
				            for (int i=0; i < jArrayd.length(); i++) 
				            {
				            	denunciaValidacioTicket d = new denunciaValidacioTicket();
			                    JSONObject jObjectdenu = jArrayd.getJSONObject(i);
			                    
			                    d.dia = jObjectdenu.getString("dia");
			                    d.hora = jObjectdenu.getString("hora");
			                    String aux  = d.dia +" "+ d.hora;
			                    
			                    d.carrer = jObjectdenu.getString("carrer");
			                    // 9999 marks a failed parse, so a non-numeric numero leaves
			                    // d.numero at its default 0.
			                    int aux2 = 9999;
			                    try
			                    {
			                    	aux2 = Integer.parseInt(jObjectdenu.getString("numero"));
			                    }
			                    catch(Exception e){}
			                    if (aux2 != 9999)
			                    	d.numero = aux2;			                    
			                   
			                    
			                    // Same descending insertion as for tickets, keyed on dia and hora
			                    // joined with a space.
			                    int pos = int_isMaximInArrayDenuncia(this.obj_resultadoValidacion.l_denunciesVT,aux);
			                    if (pos==-1)
			                    	this.obj_resultadoValidacion.l_denunciesVT.add(d);
			                    else
			                    	reordenarArrayDenincia(this.obj_resultadoValidacion.l_denunciesVT, d, pos);
				            }
			            }
			            Log.d("ResultValidacioTicket", this.obj_resultadoValidacion.toString());
		        }
		        catch (Throwable t) 
		        {
		            Log.e("ResultValidacioTicket", "Could not parse malformed JSON: \"" + jsonStr + "\"");
		        }
			}
	
		/**
		 * Scans the descending list for the first entry whose end time is strictly earlier than
		 * dataNew and returns its index, so equal times go after the existing ones. Returns -1 for
		 * an empty list, when no entry is earlier, or when any date fails to parse, and the caller
		 * then appends. Example: end times [10:00, 08:00] and a new 09:00 give 1.
		 */
		private int int_isMaximInArray(List<ticketValidacioTicket> l_ticketsVT, String dataNew)
		{
			if (l_ticketsVT.size() == 0)
				return -1;
			
			int ret = 0;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");			
			try
			{
				Date dnew=dateFormat.parse(dataNew);
				for(ticketValidacioTicket t : l_ticketsVT)
				{
					Date dt = dateFormat.parse(t.tiempoFin);
					if (dnew.getTime() > dt.getTime())
						return ret;
					ret++;
				}
			}
			catch(ParseException e)
			{}
			
			return -1;
		}
		
		/**
		 * Opens slot pos by shifting entries up by one from the end, then writes t there, working
		 * on this.obj_resultadoValidacion.l_ticketsVT, which is the list passed in. Trace with
		 * [10:00, 08:00] and pos 1: at i=1 a copy of the last entry is appended, giving [10:00,
		 * 08:00, 08:00]; the list has grown, so at i=0 neither branch applies; set(1) then gives
		 * [10:00, 09:00, 08:00].
		 */
		private void reordenarArray(List<ticketValidacioTicket> l_ticketsVT, ticketValidacioTicket t, int pos){
			for (int i = l_ticketsVT.size()-1; i >= 0; i--)
			{
				if(i == l_ticketsVT.size()-1)
					this.obj_resultadoValidacion.l_ticketsVT.add(this.obj_resultadoValidacion.l_ticketsVT.get(i));
				else if(i >= pos)
					this.obj_resultadoValidacion.l_ticketsVT.set(i+1, this.obj_resultadoValidacion.l_ticketsVT.get(i));
				
			}
			this.obj_resultadoValidacion.l_ticketsVT.set(pos, t);
		}
		
		//////////// Denuncia
		private int int_isMaximInArrayDenuncia(List<denunciaValidacioTicket> l_denunVT, String dataNew){
			if (l_denunVT.size() == 0)
				return -1;
			
			int ret = 0;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");			
			try
			{
				Date dnew=dateFormat.parse(dataNew);
				for(denunciaValidacioTicket t : l_denunVT)
				{
					Date dt = dateFormat.parse(t.dia +" "+t.hora);
					if (dnew.getTime() > dt.getTime())
						return ret;
					ret++;
				}
			}
			catch(ParseException e)
			{}
			
			return -1;
		}
		
		/**
		 * Same shift-and-set as reordenarArray, applied to l_denunciesVT; the first iteration
		 * appends a copy of the last entry, which grows the list so that later iterations only
		 * shift indexes at or above pos.
		 */
		private void reordenarArrayDenincia(List<denunciaValidacioTicket> l_denunciaVT, denunciaValidacioTicket t, int pos){
			for (int i = l_denunciaVT.size()-1; i >= 0; i--)
			{
				if(i == l_denunciaVT.size()-1)
					this.obj_resultadoValidacion.l_denunciesVT.add(this.obj_resultadoValidacion.l_denunciesVT.get(i));
				else if(i >= pos)
					this.obj_resultadoValidacion.l_denunciesVT.set(i+1, this.obj_resultadoValidacion.l_denunciesVT.get(i));
				
			}
			this.obj_resultadoValidacion.l_denunciesVT.set(pos, t);
		}
		
		
		/**
		 * Both lists start empty so the insertion helpers can read their size at once; objMinutVT
		 * stays null until parsing reaches the status fields.
		 */
		public class ObjValidarTicket{
				public minutosValidacioTicket objMinutVT;
				public List<ticketValidacioTicket>  l_ticketsVT;
				public List<denunciaValidacioTicket> l_denunciesVT; 
				public ObjValidarTicket(){
					this.l_ticketsVT =  new ArrayList<ticketValidacioTicket>();
					this.l_denunciesVT = new ArrayList<denunciaValidacioTicket>();					
				}
			}
		
		/**
		 * The parser fills only minutos and numTicket, setting both to 0 when validation failed.
		 */
		public class minutosValidacioTicket {
			String minutos;
			String numTicket;
			String IdTarifa="";
			String TicketId="";
			String minutosRestantes="";
		}
		
		public class ticketValidacioTicket {
			public String tiempoInicio = "";			
			public String tiempoFin = "";
			public String minutosPagados = "";
			public String zonaSomId = "";
			public String idTicket=""; 
		}
	
		public class denunciaValidacioTicket {
			public String dia = "";			
			public String hora ="";
			public String carrer="";
			public int numero=0;
		}

}
