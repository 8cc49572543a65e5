/*
 * Carries one action, either giving energy or attacking, toward an animal id with a value. The
 * kind is fixed by the constructor, and both setters write the same animal and value fields.
 */
package quametix.beings.Yeties;

public class Operation {
	public enum OperationKind {
		GIVE_ENERGY, ATTACK;
	}

	private Integer animal;
	private float value;
	private OperationKind operation_kind;
	
	public Operation (OperationKind k)
	{
		operation_kind = k;
	}
	
	public void attackOperation (Integer animal_id, float angry)
	{
		animal = animal_id;
		value = angry;
	}
	
	public void energyGrantOperation(Integer animal_id, float energy)
	{
		animal = animal_id;
		value = energy;
	}
	
	public float getValue()
	{
		return value;
	}
	
	public Integer getAnimal ()
	{
		return animal;
	}
	
	public OperationKind getOperationKind()
	{
		return operation_kind;
	}
}
