/*
 * Yeti_2 variant that starts with M0 set to 12 and reports its own names.
 */
package quametix.beings.Yeties;

public class Yeti_3 extends Yeti_2 {
	
	public Yeti_3 (){
	   M0 = 12;
	}	

	@Override
	public String getName() {
		return "yeti_3";
        
    }	
	
	@Override
	public String getOwnerName() {
        return "Yeti_3";
    }
	
};
