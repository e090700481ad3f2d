/*
 * Public operations for a component registry: Context-based initialization, separate UI-thread
 * initialization, adding and removing components, and release.
 */
package com.evvirel.component;

import android.content.Context;

public class ComponentManager {
	public ComponentManager(){
	
	}
	
	public void init(Context context){
		
	}
	
	public void initUIThread(Context context){
		
	}
	
	public void addComponent(Component comp){
		
	}
	
	public void removeComponent(Component comp){
		
	}
	
	public void release(){
	
	}
}
