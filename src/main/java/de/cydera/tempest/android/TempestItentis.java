/*
 * Serializable value holder that pairs an itentis string with a contract key and name, a product
 * key, an expiration timestamp and a validity flag, all read and written through plain getters and
 * setters.
 */
package de.cydera.tempest.android;

import java.io.Serializable;

public class TempestItentis implements Serializable{

	/**
	 * Java serialization compares this value on read, so changing it makes earlier serialized
	 * forms fail to load.
	 */
	private static final long serialVersionUID = 1L;
	
	String itentis;
	String contractKey;
        String contractName;
	String productKey;
	Long expirationTimeStamp;
	Boolean valid;
	
	public TempestItentis(String itentis, String contract, String  name, String product, Long exTS, Boolean validFlag){
            this.itentis = itentis;
            this.contractKey = contract;
            this.contractName = name;
            this.productKey = product;
            this.expirationTimeStamp = exTS;
            // A null flag is stored as false, so an object built through this constructor never
            // starts with a null valid.
            if( validFlag != null ){
                this.valid = validFlag;
            }else{
                this.valid = false;
            }

        }

	public String getContractName() {
            return contractName;
        }

	public void setContractName(String contractName) {
            this.contractName = contractName;
        }

	public String getItentis(){
            return this.itentis;
        }
		
	public String getContract(){
            return contractKey;
        }
	
	public String getProduct(){
            return productKey;
        }
	
	public Long getExpirationTimeStamp(){
            return this.expirationTimeStamp;
        }
        
	public void setItentis(String str){
            this.itentis = str;
        }
	
	public void setContract(String str){
            this.contractKey = str;
        }
	
	public void setProduct(String str){
            this.productKey = str;
        }
	
	public void setExpirationTimeStamp(Long s){
            this.expirationTimeStamp = s;
        }
	
        public Boolean getValid() {
            return valid;
        }

        /**
         * Unlike the constructor, this setter stores null as given, so getValid can return null
         * afterwards.
         */
        public void setValid(Boolean valid) {
            this.valid = valid;
        }
	
}
