/*
 * Holds one weekly event: subject, day number, start and end time strings, a color string and a
 * database id. The six-argument constructor is used when the id is known, as when DataSource reads
 * a row. The five-argument one leaves id at 0, which DataSource.crearElemento ignores anyway.
 */
package com.valtaren.weeky;

public class Elemento {


	
	protected String asunto;
	protected String horaInicio;
	protected String horaFinal;
	protected Integer dia;
	/**
	 * Has no setter, so it only changes through the constructor.
	 */
	protected long id;
	protected String color;
	
	
	
	public Elemento(String asunto,Integer dia,String horaInicio, String horaFinal, String color){
		super();
		this.horaInicio=horaInicio;
		this.dia=dia;
		this.horaFinal=horaFinal;
		this.asunto=asunto;
		this.color=color;
	}
	
	public Elemento(String asunto,Integer dia,String horaInicio, String horaFinal,String color, long id)
	{
		super();
		this.horaInicio=horaInicio;
		this.horaFinal=horaFinal;
		this.dia=dia;
		this.asunto=asunto;
		this.color=color;
		this.id=id;
		
	}
	
	public Integer getDia(){
		return this.dia;
	}
	
	/**
	 * Takes an int that is boxed into the Integer field.
	 */
	public void setDia(int nuevoDia){
		this.dia=nuevoDia;
	}
	
	public String getInicio(){
		return this.horaInicio;
	}
	
	public void setInicio(String inicio){
		this.horaInicio=inicio;
	}
	
	public String getFinal(){
		return this.horaFinal;
	}
	
	public void setFinal(String nuevaHoraFinal){
		this.horaFinal=nuevaHoraFinal;
	}
	
	public String getAsunto(){
		return this.asunto;
	}
	
	public void setAsunto(String nuevoAsunto){
		this.asunto=nuevoAsunto;
	}
	
	public long getId(){
		return this.id;
	}
	
	public String getColor(){
		return this.color;
	}
	
	public void setColor(String nuevoColor){
		this.color=nuevoColor;
	}

	
}
