/*
 * A mutable pair of purchase key and purchase id, both null until their setters run; the
 * package-private constructor only logs its creation.
 */
package com.JalroNex.DiabloLOL;

public class PurchaseItemData {

	private String  m_purchaseKey   = null;
	private String  m_purchaseId   = null;
	
	PurchaseItemData(){
		System.out.println("### now create Purchase ###");
	}
	
	public String getPurchaseId(){
		return this.m_purchaseId;
			
	}
	public String getPurchaseKey(){
		return this.m_purchaseKey;
			
	}
	public void   setPurchaseId(final String purchaseId){
		this.m_purchaseId = purchaseId;
		
	}
	public void   setPurchaseKey(final String purchaseKey){
		this.m_purchaseKey = purchaseKey;
		
	}
}
