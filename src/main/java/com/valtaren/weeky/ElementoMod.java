/*
 * Records one change to an event: an operation code, the event id, and its new and old values; a
 * null Long id throws when unboxed into the long field.
 */
package com.valtaren.weeky;

public class ElementoMod {

	long id;
	Elemento nuevo;
	Elemento antiguo;
	int operacion;
	
	public ElementoMod(int op, Long id, Elemento nuevo, Elemento antiguo){
		this.nuevo=nuevo;
		this.antiguo=antiguo;
		this.operacion=op;
		this.id=id;
	}
	
	public Elemento getNuevo(){
		return this.nuevo;
	}
	
	public Elemento getAntiguo(){
		return this.antiguo;
	}
	
	public long getId(){
		return this.id;
	}
	
	public int getOp(){
		return this.operacion;
	}
	
	
	
}
