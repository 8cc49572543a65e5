/*
 * Runs a group of Yeti_2 warriors sent against one attack_point as a turn-driven state machine.
 * Each nextTurn call runs the z* check for the current status; that check sets event, and the
 * switch moves status on from it. The path runs from INIT through NEED_MORE_POWER, PREPARE
 * (gathering at the assembly point), SCOUTING (the lightest warrior goes ahead) and ATTACKING to
 * WIN or LOSE. A failed scouting check sends the group back to NEED_MORE_POWER. The Field supplies
 * the assembly point and the scouted enemy mass.
 */
package quametix.beings.Yeties;

import java.util.ArrayList;
import java.util.List;

import quametix.bi.BeingInterface;
import quametix.bi.Location;

public class WarriorDetachment {
	public enum Status{
		INIT,
		NEED_MORE_POWER,
		PREPARE,
		SCOUTING,
		REQUEST_MORE_POWER,
		ATTACKING,
		WIN, LOSE;
	}
	
	public enum Events {
		e0_enough_power,
		e1_everyone_assembled,
		e2_no_chance,
		e3_power_granted,
		e4_no_one_left,
		e5_victory,
		e6_not_scouted,
		no_events
	}
	
	private Status status;	
	/**
	 * event keeps its value between turns, and each check sets it only in some branches. A state
	 * can therefore see an event left by an earlier step, so PREPARE waits until z1 sets e1.
	 */
	private Events event;
	
	private List<Yeti_2> detachment;	
	private Yeti_2 scout;
	private Location assembly_point;
	public  Location attack_point;
	private Field field;
	private int scout_turn;
	private int start_turn;
	/**
	 * Counted from start_turn; once exceeded, the checks in z0, z1 and z3 all pass.
	 */
	private final int MAX_ASSEMBLY_TURNS = 50;
	private final float ATTACK_COEF_MASS = 2.0f;
	private final float ATTACK_COEF_ENERGY =1.5f;
	private int enemy_power;
	private boolean force_attack;
	
	public WarriorDetachment(Location attack_point, 
			Field field, 
			BeingInterface bi)
	{
		detachment = new ArrayList<Yeti_2>();
		
		this.attack_point = attack_point; 		
		this.field = field;
		// Chosen once, and may be null when selectAssemblyPoint finds no free cell.
		assembly_point = this.field.selectAssemblyPoint(this.attack_point, bi);
		status = Status.INIT;
		event = Events.no_events;
		enemy_power = (int)this.field.getTotalEnemyMass(attack_point);
		start_turn = bi.getTurnsCount();
		scout_turn = 0;
		force_attack = false;
		enemy_power = 0;
	}
	
	public List<Yeti_2> getWarriorList()
	{
		return detachment;
	}
	
	synchronized public void nextTurn(BeingInterface bi)
	{
		// An empty detachment becomes LOSE before the switch. LOSE, WIN and REQUEST_MORE_POWER
		// have no case, so the status then stays as it is.
		if (detachment.size() == 0)
		{
			System.out.println("removing zombie detachment from state " + status.toString() + attack_point.toString());
			status = Status.LOSE;	
		}
			
		switch (status)
		{
		case INIT:
			status = Status.NEED_MORE_POWER;
			break;
		case NEED_MORE_POWER:
			z0_check_my_power(bi);
			if (event == Events.e0_enough_power)
			{
				status = Status.PREPARE;
			}
			break;
		case PREPARE:
			z1_check_assembled(bi);
			if (event == Events.e1_everyone_assembled)
			{
				z2_send_scout(bi);
				status = Status.SCOUTING;
			}
			break;
		case SCOUTING:
			z3_check_enemy_forces(bi);
			if (event == Events.e6_not_scouted)
			{
				//nothing todo
				break;
			}
			if (event == Events.e2_no_chance)
			{
				status = Status.NEED_MORE_POWER;
			}
			else if (event == Events.e0_enough_power)
			{
				status = Status.ATTACKING;
				z4_start_attack(bi);
				
			}
			break;
			
		case ATTACKING:
			z5_battle_control(bi);
			if (event == Events.e5_victory)
			{
				status = Status.WIN;
				System.out.println ("We win!!!!");
			}
			else if (event == Events.e4_no_one_left)
			{
				status = Status.LOSE;
				System.out.println ("We loose!!!!");
			}
			else
			{
				//keep fighting
			}
		}
	}

	synchronized public Status getCurrentStatus()
	{
		return status;
	}
	
	public void forceAttack(boolean flag)
	{
		force_attack = flag;
	}
	/**
	 * With an enemy_power of 100, the group needs total energy above 150 or total mass above 200,
	 * unless the turn limit has passed or the attack is forced.
	 */
	synchronized public void z0_check_my_power (BeingInterface bi)
	{
		float total_mass = 0;
		float total_energy = 0;
		for (Yeti_2 warrior: detachment)
		{			
			total_mass += warrior.M;
			total_energy += bi.getEnergy(warrior);
		}
		
		if ((total_energy > ATTACK_COEF_ENERGY * enemy_power) ||
			(total_mass > ATTACK_COEF_MASS * enemy_power) ||
			(bi.getTurnsCount() > start_turn + MAX_ASSEMBLY_TURNS) ||
			(force_attack == true))
		{
			event = Events.e0_enough_power;
		}
	}
	
	/**
	 * Every warrior must stand on assembly_point by Location equality; an empty detachment counts
	 * as assembled.
	 */
	synchronized public void z1_check_assembled (BeingInterface bi)
	{		
		if (bi.getTurnsCount() > start_turn+MAX_ASSEMBLY_TURNS)
		{
			event = Events.e1_everyone_assembled;
			return;
		}		
		for (Yeti_2 warrior: detachment)
		{
			Location cur_loc = bi.getLocation(warrior);
			if (!cur_loc.equals(assembly_point))
				return;
		}
		
		event = Events.e1_everyone_assembled;
	}
	
	/**
	 * The warrior with the lowest M is the scout, and the first such warrior in the list wins a
	 * tie. scout_turn starts the wait that z3 observes.
	 */
	synchronized public void z2_send_scout(BeingInterface bi ) 
	{
		if (detachment.size()==0)
		{
			event = Events.e2_no_chance;
			return;
		}
		
		Yeti_2 weakest = detachment.get(0);
		
		for (Yeti_2 warrior: detachment)
		{
			if (warrior.M < weakest.M)
			{
				weakest = warrior;
			}
		}
		
		BeingKind bk = weakest.getBeingKind();
		bk.setAttackFlag(true);
		scout = weakest;
		scout_turn = bi.getTurnsCount();
	}
	
	/**
	 * Waits until two turns have passed since the scout left, then reads the enemy mass recorded
	 * for attack_point, which setEnemyPowerInfo must have set. The bar is lower than in z0: with
	 * 100, energy above 40 or mass above 100 is enough.
	 */
	synchronized public void z3_check_enemy_forces(BeingInterface bi)
	{
		if (bi.getTurnsCount() < scout_turn + 2)
		{
			event = Events.e6_not_scouted;
			return;
		}
		
		enemy_power = (int)field.getTotalEnemyMass(attack_point);
		float total_mass = 0;
		float total_energy = 0;
		for (Yeti_2 warrior: detachment)
		{			
			total_mass += warrior.M;
			total_energy += bi.getEnergy(warrior);
		}
		if ((total_energy > 0.4*enemy_power) ||
			(total_mass > enemy_power) ||
			(bi.getTurnsCount() > start_turn + MAX_ASSEMBLY_TURNS) ||
			(force_attack == true))
		{
			event = Events.e0_enough_power;
		}
		else
		{
			event = Events.e2_no_chance;
		}
		
		
	}
	
	synchronized public void z4_start_attack(BeingInterface bi)
	{
		for (Yeti_2 warrior: detachment)
		{
			warrior.getBeingKind().setAttackFlag(true);
		}
	}
	
	/**
	 * The flag is cleared once victory is read, so one win is reported once.
	 */
	synchronized public void  z5_battle_control (BeingInterface bi)
	{
		if (detachment.size()==0)
		{
			event = Events.e4_no_one_left;
			return;
		}
		
		for (Yeti_2 warrior: detachment)
		{
			BeingKind bk = warrior.getBeingKind();
			if ( bk.getVictoryFlag() == true )
			{
				event = Events.e5_victory;
				bk.setVictoryFlag(false);
				return;
			}
		}
	}
	
	/**
	 * Replaces the warrior's BeingKind with a new one in WARRIOR mode that carries this
	 * detachment's assembly and target points.
	 */
	synchronized public void addNewWarrior (Yeti_2 warrior)
	{
		BeingKind child_bk = new BeingKind();
		child_bk.switchTo(BeingKind.CurrentType.WARRIOR);
		child_bk.setAssemplyPoint(assembly_point);
		child_bk.setTargetPoint(attack_point);
		warrior.upgradeBeingKind(child_bk);		
		detachment.add(warrior);
	}
	
	synchronized public void deleteWarrior (Yeti_2 warrior)
	{
		detachment.remove(warrior);
	}
	
	synchronized public boolean isMyWarrior(Yeti_2 warrior)
	{
		if (detachment.contains(warrior))
			return true;
		else
			return false;
	}
	
}
