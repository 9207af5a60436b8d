/*
 * Plain holder pairing an integer id with an untyped value.
 */
package com.solnofen.healthtest;

public class Items {
	public int id;		//	测评的id
	public Object value;	//	测评的值value
	public Items(){
		
	}
	public Items(int id,Object o){
		this.id = id;
		this.value = o;
	}

}
