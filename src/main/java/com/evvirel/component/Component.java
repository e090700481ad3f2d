/*
 * Abstract base for components: subclasses supply init, release, onSetup, perform and an error
 * message, while same-package code attaches a manager and runs setup.
 */
package com.evvirel.component;

public abstract class Component {
	public final static int STATE_UNSETUP = 0;
	public final static int STATE_UNINITED = 1;
	public final static int STATE_INITED = 2;
	private ComponentManager compManager;
	
	private int state = STATE_UNSETUP;
	private int priority;
	
	final void setComponentManager(ComponentManager cm){
		this.compManager = cm;
	}
	
	final ComponentManager getComponentManager(){
		return this.compManager;
	}
	
	public final void setPriority(int p){
		this.priority = p;
	}
	
	public final int getPriority(){
		return this.priority;
	}
	
	abstract public boolean init();
	abstract public void release();
	
	/**
	 * Final and package-private, so only this package triggers setup; it returns the subclass's
	 * onSetup result unchanged.
	 */
	final boolean setup(){
		return this.onSetup();
	}
	
	abstract public boolean onSetup();
	
	abstract public boolean perform(ComponetAction ca);
	
	abstract public String getErrorMesg();
}
