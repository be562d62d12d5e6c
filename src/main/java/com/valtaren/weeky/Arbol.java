/*
 * Lays out events into a table of columns so that events sharing time can be drawn side by side.
 * The constructor merges lista1 and lista2 into lista and runs procesar. procesar builds one row
 * per event: each entry is the index of the event holding that column, the new event's index, or
 * -1 for an empty slot. Trailing -1 entries are then trimmed, and each run of rows is padded to a
 * common width. posicion, largo and ancho read the finished table to get an event's column, how
 * many later rows it spans, and how many columns it can spread across.
 */
package com.valtaren.weeky;

import android.util.Log;

import java.util.ArrayList;

public class Arbol {
	ArrayList<Elemento> lista = new ArrayList<Elemento>();
	/**
	 * Row j belongs to event j of lista. Its entries are lista indices, or -1 for an empty column.
	 */
	ArrayList<ArrayList<Integer>> tabla = new ArrayList<ArrayList<Integer>>();
	ArrayList<Elemento> lista1 = new ArrayList<Elemento>();
	ArrayList<Elemento> lista2 = new ArrayList<Elemento>();
	int tamanoMax=0;
	int dia;
	int size;
	/**
	 * Events from lista2 are treated as the following day: ComunicadoCon adds "24:00" to their
	 * start times.
	 */
	public Arbol(ArrayList<Elemento> lista1, ArrayList<Elemento> lista2){
		this.lista1 = lista1;
		this.lista2 = lista2;
		if(lista1 !=null)
			lista.addAll(lista1);
		if(lista2 !=null)
			lista.addAll(lista2);
		size = lista.size();			
		procesar();
	}
	
	public ArrayList<Integer> getRow(int num){
		return tabla.get(num);
	}
	
	public int tamano(int num){
		return tabla.get(num).size();
	}
	
	/**
	 * Event al is always placed in its own row al, so searching that row alone finds its column.
	 * Returns -2 when al is out of range or not found.
	 */
	public int posicion(int al){
		if(al<tabla.size()){
			ArrayList<Integer> arbol = tabla.get(al);
			for(int i=0; i<arbol.size(); i++){
				if(arbol.get(i)==al){
					return i;
				}
			}
		}else{
			Log.d("bug","valores incorrectos");
		}
		return -2;
	}
	
	/**
	 * Only a's end time is compared; b contributes just its start. When this returns true,
	 * procesar lets event a keep its column in b's row.
	 */
	public boolean ComunicadoCon(Elemento a,Elemento b){
		boolean salida;
		Pixelator p = new Pixelator();
		String fue_inicio =a.getInicio();
		if(lista2.contains(a))
				fue_inicio = p.sumaHoras(fue_inicio, "24:00");
		String fue_inicio2 =b.getInicio(); 
		if(lista2.contains(b))
				fue_inicio2 = p.sumaHoras(fue_inicio2, "24:00");
		String fue_final =a.getFinal();
		if(p.mayorQue("00:15", fue_final))
				fue_final = "00:15";		
		
				salida = p.mayorQue(fue_inicio,fue_final,fue_inicio2);
		
			return salida;
	}
	
	/**
	 * Counts the consecutive rows after a whose entry at a's column is still a. It stops at the
	 * first other value, at a row too short to hold that column, or at the end of the table. For
	 * example, if rows a+1 and a+2 hold a there and row a+3 does not, the result is 2.
	 */
	int largo(int a){
		int contador = 0;
		int posicion_del_a = posicion(a);
		if(a+1==tabla.size()) return contador;
		boolean contando = true;
		int fila = a+1;
		while(contando){
			ArrayList<Integer> arbol_aux = tabla.get(fila);
			if(posicion_del_a>=arbol_aux.size()) return contador;
			int al = arbol_aux.get(posicion_del_a);
			if(al == a) contador++;
			else contando = false;
			fila++;
			if(fila==tabla.size()) return contador;
		}
		return contador;
	}
	
	public String row(int ind){
		ArrayList<Integer> row = tabla.get(ind);
		String rowStr = "";
		for(int i = 0;i<row.size();i++){
			rowStr = rowStr + row.get(i);
		}
		return rowStr;
	}
	
	public int sizeA(int ind){
		ArrayList<Integer> row = tabla.get(ind);
		
		
		return row.size();
	}
	
	/**
	 * For every row from a through a+largo(a), counts the consecutive cells right of a's column
	 * that hold a or -1. It keeps the smallest count and adds 1 for a's own column. Example:
	 * counts 2, 1 and 3 give a minimum of 1, so the width is 2.
	 */
	public int ancho(int a){
		int menor_nivel = size;
		int posicion_del_a = posicion(a);
		for(int i = a; i < a + largo(a) + 1; i++){
			int contador =0;
			int campo = posicion_del_a +1;
			boolean contando = true;
			if(campo>=tabla.get(i).size()) contando = false;
			while(contando){
				if(tabla.get(i).get(campo) == a || tabla.get(i).get(campo)==-1)
					contador++;
				else contando = false;
				campo++;
				if(campo>=tabla.get(i).size()) contando = false;
			}
			if(menor_nivel>contador)
				menor_nivel = contador;
		}
		return menor_nivel+1;
	}
	
	
	public void procesar(){
		ArrayList<Integer> oldcol = new ArrayList<Integer>();
		if(size != 0){			
			for(int j = 0;j<size;j++){
				ArrayList<Integer> newcol = new ArrayList<Integer>();
				Boolean aniadido = false;
				// Each column of the previous row is kept when its event still connects with event
				// j. Otherwise the first freed or empty slot takes j, and any later freed slots
				// become -1.
				for(int i=0; i<oldcol.size(); i++){
					if(oldcol.get(i)!=-1){
						if(ComunicadoCon(lista.get(oldcol.get(i)),lista.get(j))){
							newcol.add(oldcol.get(i));
						}else if(!aniadido){
							newcol.add(j);
							aniadido=true;
						}else{
							newcol.add(-1);
						}	
					}else if(!aniadido){
						newcol.add(j);
						aniadido=true;
					}else{
						newcol.add(-1);
					}	
				}
				// If no slot was free, j opens a new column at the right edge.
				if(!aniadido){
					newcol.add(j);
					aniadido=true;
				}			
				if(tamanoMax<newcol.size())
					tamanoMax = newcol.size();
				tabla.add(newcol);
				oldcol = newcol;
			}
		}
		//Pulir tabla
		for(int i=0; i<tabla.size();i++){
			ArrayList<Integer> arbol = tabla.get(i);
			// Trailing empty slots are removed so that row sizes reflect occupied columns.
			for(int j=arbol.size()-1; arbol.get(j)==-1; j--){ 	
				arbol.remove(j);
			}
		}
		//Igualar todas las columnas;
		for(int i=0; i<tabla.size();i++){
			// A single-column row starts a group that runs up to the next single-column row. Every
			// row in the group, including the first, is padded with -1 to the group's widest size.
			// Example: row sizes 1, 2, 3, 1 pad the first three rows to size 3.
			if(tabla.get(i).size()==1){
				int j=i+1;
				int tamMax =1;
				while(j<tabla.size() && tabla.get(j).size()!=1){
					if(tamMax < tabla.get(j).size())tamMax = tabla.get(j).size();
					j++;
				}
				for(int k=i;k<j;k++){
					int tamActual=tabla.get(k).size();

					for(int l=tamActual; l<tamMax; l++){
						tabla.get(k).add(-1);
					}
				}
			}
		}
		
	}
	
	
}
