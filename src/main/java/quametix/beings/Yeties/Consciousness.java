/*
 * Shared decision-maker for a population of Yeti_2 beings: it picks each being's role, tracks
 * exploration, guard counts and enemy-held points through a static Field, and runs warrior
 * detachments. The game moves through stages: analyzePoints goes from STAGE_0 to STAGE_1 after
 * STAGE_0_MAX_TURN turns, and to STAGE_2 once gold or exploration suffices or STAGE_1_MAX_TURN
 * passes, while switchToStage resets the field's guard caps. initializeNextTurn must run before
 * commitAttackOpearation, because it creates the operations list that attack commits add up.
 * whereToGo steers explorers first along their arrow task, then toward unexplored cells.
 */
package quametix.beings.Yeties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import quametix.bi.Being;
import quametix.bi.BeingInterface;
import quametix.bi.Constants;
import quametix.bi.Entity;
import quametix.bi.Location;
import quametix.bi.PointInfo;

public class Consciousness {
	/**
	 * Number of arrow directions around the start; sizes initial_tasks and caps how many initial
	 * explorers STAGE_0 hands out.
	 */
	public final int ARROWS = 16;
	public final int MAX_EXPLORERS_GROUP = 1;
	public final int MAX_DETACHMENTS = 3;
	public final int STAGE_0_MAX_TURN = 50;
	public final int STAGE_1_MAX_TURN = 180;
	public final int MAX_GOLDEN_GUARD_STAGE_0 = 4;
	public final int MAX_MEDIUM_GUARD_STAGE_0 = 1;
	public final int MAX_SIMPLE_GUARD_STAGE_0 = 0;
	public final int MAX_GOLDEN_GUARD_STAGE_1 = 10;
	public final int MAX_MEDIUM_GUARD_STAGE_1 = 4;
	public final int MAX_SIMPLE_GUARD_STAGE_1 = 0;
	public final int MAX_GOLDEN_GUARD_STAGE_2 = 50;
	public final int MAX_MEDIUM_GUARD_STAGE_2 = 10; 
	public final int MAX_SIMPLE_GUARD_STAGE_2 = 2;
	public final int ENOUGH_GOLDEN_GUARD_STAGE_2 = 15;
	public final int ENOUGH_MEDIUM_GUARD_STAGE_2 = 5;
	public final int ENOUGH_SIMPLE_GUARD_STAGE_2 = 1;
	/**
	 * Once committed attack mass on one enemy exceeds this fraction of its mass, further attacks
	 * on it are refused this turn.
	 */
	public final float ENEMY_KILLED_ENERGY_THRESHOLD = 0.35f;
	
	enum Stage {
		STAGE_0, 
		STAGE_1,
		STAGE_2, 
		STAGE_3
	};
		
	/**
	 * Indexed [x][y]; setInfo marks each reported point as explored.
	 */
	public boolean[][] is_explored;
	public List<Entity> initial_explorers;
	public int total_initial_explorers = 0; 
	public List<Task> initial_tasks;				// for ARROWS explorers
	/**
	 * Static, so each new Consciousness replaces the one field all instances share.
	 */
	public static Field field;
	public List<Yeti_2> population;
	public List<Operation> operations = null;
	public Stage stage;
	public List<Location> occupied_list;
	/**
	 * Capacity 50; ArrayBlockingQueue.add throws IllegalStateException when full, and only
	 * addNewWarrior checks MAX_DETACHMENTS.
	 */
	public ArrayBlockingQueue<WarriorDetachment> detachments; 
	
	public Consciousness(final BeingInterface bi, final Entity myself, final List<Yeti_2> population) {
		is_explored = new boolean[Constants.getWidth()][Constants.getHeight()];
		initial_explorers = new ArrayList<Entity>();
		initial_tasks = new ArrayList<Task>();
		this.population = population;
		occupied_list = new ArrayList<Location>();
		detachments = new ArrayBlockingQueue<WarriorDetachment>(50);
		
		field = new Field(Constants.getWidth(), Constants.getHeight());
		 
		// Initialize explored map
		for (int i = 0; i < Constants.getWidth(); i++)
			for (int j = 0; j < Constants.getHeight(); j++) {
				is_explored[i][j] = false;				
			}
						
		// one waypoint per arrow on a circle around the start location
		int x = bi.getLocation(myself).getX();  
		int y = bi.getLocation(myself).getY();
		int radius = 50;		
		for (int i = 0; i < ARROWS; i++) {
			Task task0 = new Task();
			// Example for i = 4 of 16: the angle is pi/2, so R_x truncates to 0 and R_y is 50.
			int R_x = (int)(radius * Math.cos(2*Math.PI*(1.0*i/ARROWS)));	
			int R_y = (int)(radius * Math.sin(2*Math.PI*(1.0*i/ARROWS)));
			// Adding twice the size keeps the sum positive before the modulo, wrapping the map as
			// a torus: width 100, x 10, R_x -50 gives (200+10-50)%100 = 60.
			task0.pushWP(bi.createLocation((2*Constants.getWidth()+x + R_x) % Constants.getWidth(), 
          		                           (2*Constants.getHeight()+y + R_y) % Constants.getHeight()));			
			initial_tasks.add(task0);
		}
		
		switchToStage(Stage.STAGE_0);
	}

	/**
	 * Returns true once the yeti has joined a detachment: first one still short of power, else a
	 * new one against an unclaimed occupied point while fewer than MAX_DETACHMENTS exist. False
	 * tells the caller to pick another role.
	 */
	private synchronized boolean addNewWarrior(final BeingInterface bi, final Yeti_2 yeti) {
		if (occupied_list.size() == 0)
			return false;

		// Step1 check for free detachments
		for (WarriorDetachment w: detachments) {
			if (w.getCurrentStatus() == WarriorDetachment.Status.NEED_MORE_POWER) {
				w.addNewWarrior(yeti);
				return true;
			}
		}
		
		// Step2 create new detachment
		if (detachments.size() >= MAX_DETACHMENTS) {
			return false;
		}
		
		List<Location> tmp_occupied_list = new ArrayList<Location>();
		tmp_occupied_list.addAll(occupied_list);
		// remove locations where we already sent warriors
		for (WarriorDetachment w: detachments) {
			// New detachments skip points an existing detachment already attacks.
			tmp_occupied_list.remove(w.attack_point);
		}
		
		if (tmp_occupied_list.size() == 0) {
			return false;
		}
		
		Location weakestPoint = null;		
		/*
		 * Send the detachment to the occupied point with the minimum total enemy mass,
		 * preferring golden points, then medium points, then any point.
		 */	
		
		// Attack only GOLDEN
		weakestPoint = null;
		// Chooses the point with the lowest total enemy mass. The mass is truncated to int before
		// the comparison.
		int minEnemyMass = Integer.MAX_VALUE;
		// Because the mass is truncated and the test is strict, masses 3.9 and 3.2 both count as 3
		// and the earlier point in the list wins.
		for (Location m: tmp_occupied_list) {
			if (field.isGolden(m)) {
				int enemyMass = (int)field.getTotalEnemyMass(m);
				if (enemyMass < minEnemyMass) {
					minEnemyMass = enemyMass;
					weakestPoint = m;
				}
			}
		}
		
		if (weakestPoint != null) {
			letsStartAWar(weakestPoint, yeti, bi);
			return true;
		}
		
		// Attack only MEDUIM
		weakestPoint = null;
		minEnemyMass = Integer.MAX_VALUE;
		for (Location m: tmp_occupied_list) {
			if (field.isMedium(m)) {
				int enemyMass = (int)field.getTotalEnemyMass(m); 
				if (enemyMass < minEnemyMass) {
					minEnemyMass = enemyMass;
					weakestPoint = m;
				}
			}
		}
		
		if (weakestPoint != null) {
			letsStartAWar(weakestPoint, yeti, bi);			
			return true;
		}
		
		// Attack everything
		weakestPoint = null;
		minEnemyMass = Integer.MAX_VALUE;
		for (Location m: tmp_occupied_list) {
			int enemyMass = (int)field.getTotalEnemyMass(m); 
			if (enemyMass < minEnemyMass) {
				minEnemyMass = enemyMass;
				weakestPoint = m;
			}
		}
		
		if (weakestPoint != null) {
			letsStartAWar(weakestPoint, yeti, bi);			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Recruits explorers and guardians whose point is over-guarded until the total mass exceeds
	 * twice the enemy mass. Example: enemy mass 10, yeti M 8; recruits of mass 7 bring it to 15,
	 * then 22, and since 22 > 20 the next pass breaks. The attack is forced even if the population
	 * runs out first.
	 */
	public synchronized void letsStartAWar(Location lc, final Yeti_2 yeti, final BeingInterface bi) {
		WarriorDetachment w = new WarriorDetachment(lc, field, bi);
		w.addNewWarrior(yeti);
		detachments.add(w);
		// recruit explorers and spare guardians until we have twice the enemy mass
		float mass = yeti.M;
		
		for (Yeti_2 guard: population) {
			if (mass > 2 * field.getTotalEnemyMass(lc))
				break;
			
			if (guard.being_kind.getCurrent() == BeingKind.CurrentType.EXPLORER) {
				delExplorer(bi, guard);
				w.addNewWarrior(guard);				
				mass += guard.M;
			}
			
			// Uses the STAGE_2 thresholds whatever the current stage.
			if (guard.being_kind.getCurrent() == BeingKind.CurrentType.GUARDIAN && isEnoughGuarded(guard.being_kind.getGuardObject())) {
				delGuardian(bi, guard, guard.being_kind);
				w.addNewWarrior(guard);
				mass += guard.M;
			}
		}
		// send them to the attack
		w.forceAttack(true);
	}
		
	/**
	 * Strict comparison: a golden point with 16 guards counts as enough, with 15 it does not.
	 */
	public boolean isEnoughGuarded(Location point) {
		if (field.isGolden(point) && field.getGuardsNumber(point) > ENOUGH_GOLDEN_GUARD_STAGE_2) {
			return true;
		}
		if (field.isMedium(point) && field.getGuardsNumber(point) > ENOUGH_MEDIUM_GUARD_STAGE_2) {
			return true;
		}
		if (field.isSimple(point) && field.getGuardsNumber(point) > ENOUGH_SIMPLE_GUARD_STAGE_2) {
			return true;
		}
	
		return false;
	}
	
	public synchronized void delWarrior(final BeingInterface bi, final Yeti_2 yeti) {
		for (WarriorDetachment w: detachments) {
			if (w.isMyWarrior(yeti)) {
				w.deleteWarrior(yeti);				
				return;
			}
		}
	}
	
	/**
	 * The break stops at the first finished detachment, so detachments after it are not advanced
	 * this call and at most one is disbanded per call.
	 */
	private synchronized void processWar(final BeingInterface bi) {
		// next step of the all fights 		
		List<WarriorDetachment> for_deletion = new ArrayList<WarriorDetachment>();				
		for (WarriorDetachment w: detachments) {
			w.nextTurn(bi);
			if (w.getCurrentStatus() == WarriorDetachment.Status.WIN) {
				System.out.println("War finished. We win!!!!!!!!!!!!!!!1");
				// war finished
				clearOccupied(w.attack_point);
				// remove all warriors
				for_deletion.add(w);
				break;
			}
			
			if (w.getCurrentStatus() == WarriorDetachment.Status.LOSE) {
				// we lost the war
				System.out.println("War finished. We loose....................");
				for_deletion.add(w);
				break;
			}						
		}
		
		for (WarriorDetachment w: for_deletion) {						
			// free every warrior
			disbandDetachment(bi, w);
		}
	}
	
	/**
	 * The detachment leaves the queue before reassignment so addNewWarrior sees a free slot. All
	 * warriors become explorers first, so while one is reassigned, letsStartAWar can recruit the
	 * others as explorers.
	 */
	private synchronized void disbandDetachment(final BeingInterface bi, WarriorDetachment w) {
		List<Yeti_2> tmp_warriors_list = w.getWarriorList();		
		detachments.remove(w);
		System.out.println("removing detachment");
		for (Yeti_2 warrior: tmp_warriors_list) {	
			// free every warrior (now they are all explorers)
			warrior.being_kind.switchTo(BeingKind.CurrentType.EXPLORER);								
		}		
		for(Yeti_2 warrior: tmp_warriors_list) {
			// spawn from free explored (now they are guardians and others)
			warrior.being_kind = chooseNewBornBeingKind(bi, warrior);	
			System.out.println("produced new " + warrior.being_kind.getCurrent());
		}		
	}
	
	/**
	 * STAGE_0 hands out arrow explorers until ARROWS are taken, then breaks out; STAGE_1 also
	 * breaks to the checks after the switch. STAGE_2 tries, in order, a medium guard where the
	 * yeti stands, a golden guard, a warrior slot, a medium and a simple guard, then explorer.
	 * STAGE_3 always yields an explorer.
	 */
	public synchronized BeingKind chooseNewBornBeingKind(final BeingInterface bi, final Yeti_2 yeti) {
		BeingKind bk = new BeingKind();			

		switch (stage) {			
		case STAGE_0: {
			if (total_initial_explorers < ARROWS) {
				bk.switchTo(BeingKind.CurrentType.EXPLORER);
				addExplorer(bi, yeti, bk);
				return bk;
			}
			break;
		}
		case STAGE_1: {
			break;
		}
		case STAGE_2: {
			if (field.atMedium(bi, yeti)) {
				// return medium guard
				Location gdobj = field.addMediumGuard(bi, yeti);
				if (gdobj != null) {
					bk.switchTo(BeingKind.CurrentType.GUARDIAN);
					bk.setGuardObject(gdobj);
					return bk;
				}
			}
			
			// golden guard anywhere
			Location gdobj = field.addGoldenGuard(bi, yeti);
			if (gdobj != null) {
				bk.switchTo(BeingKind.CurrentType.GUARDIAN);
				bk.setGuardObject(gdobj);
				return bk;
			}

			if (addNewWarrior(bi, yeti)) {
				// After joining a detachment the yeti keeps its current BeingKind; the fresh one
				// built here is dropped.
				return yeti.being_kind;
			}
			
			gdobj = field.addMediumGuard(bi, yeti); // medium guard anywhere
			if (gdobj != null) {
				bk.switchTo(BeingKind.CurrentType.GUARDIAN);
				bk.setGuardObject(gdobj);
				return bk;
			}
				
			gdobj = field.addSimpleGuard(bi, yeti);	// simple guard anywhere
			if (gdobj != null) {
				bk.switchTo(BeingKind.CurrentType.GUARDIAN);
				bk.setGuardObject(gdobj);
				return bk;
			}
			bk.switchTo(BeingKind.CurrentType.EXPLORER);
			return bk;
		}
		default: {
			// default is explorer
			bk.switchTo(BeingKind.CurrentType.EXPLORER);
			return bk;
		}

		}
		
		// Reached only from STAGE_0 once all arrows are taken, and from STAGE_1.
		if (field.atGolden(bi, yeti)) {
			// return golden guard
			Location gdobj = field.addGoldenGuard(bi, yeti);
			if (gdobj != null) {
				bk.switchTo(BeingKind.CurrentType.GUARDIAN);
				bk.setGuardObject(gdobj);
				return bk;
			}
		}
		
		// Fails in STAGE_0, which already checked it; in STAGE_1 it reuses arrows that delExplorer
		// released.
		if (total_initial_explorers < ARROWS) {
			bk.switchTo(BeingKind.CurrentType.EXPLORER);
			addExplorer(bi, yeti, bk);
			return bk;
		}
		
		if (field.atMedium(bi, yeti)) {
			// return medium guard
			Location gdobj = field.addMediumGuard(bi, yeti);
			if (gdobj != null) {
				bk.switchTo(BeingKind.CurrentType.GUARDIAN);
				bk.setGuardObject(gdobj);
				return bk;
			}
		}
				
		// default is explorer
		bk.switchTo(BeingKind.CurrentType.EXPLORER);
			
		return bk;
	}

	/**
	 * processWar runs on every call, so detachments advance once per analyzePoints call.
	 */
	public synchronized void analyzePoints(List<PointInfo> l, final BeingInterface bi, Yeti_2 yeti) {
		field.analyzePoints(l, yeti);
		
		// this is analyze of all this stupid wars
		processWar(bi);
		
		switch (stage) {
		case STAGE_0:
			if (bi.getTurnsCount() > STAGE_0_MAX_TURN) 
				switchToStage(Stage.STAGE_1);
			break;
		case STAGE_1: {
			if (field.enoughGoldFound() || field.enoughExplored() || bi.getTurnsCount() > STAGE_1_MAX_TURN)
				switchToStage(Stage.STAGE_2);

			break;
		}		
		case STAGE_2: {
			if (field.enoughExplored()) {
				// give explorers a new kind
				if (yeti.being_kind.getCurrent() == BeingKind.CurrentType.EXPLORER) {
					// Dropping the yeti from the initial explorers first lowers the count, so
					// chooseNewBornBeingKind can hand that arrow out again.
					if (initial_explorers.contains(yeti)) {
						initial_explorers.remove(yeti);					
						total_initial_explorers--;
					}
					yeti.being_kind = chooseNewBornBeingKind(bi, yeti);
				}
			}
			break;
		}
		
		default:
			break;
		}
	}
	
	/**
	 * Only STAGE_0 to STAGE_2 change guard caps; STAGE_3 leaves the previous caps in place.
	 */
	public void switchToStage(Stage new_stage) {
		stage = new_stage;
		System.out.println( " Switch to " + stage.toString());
		switch (new_stage) {
		case STAGE_0: {
			// set base values
			field.setMaxGoldedGuard(MAX_GOLDEN_GUARD_STAGE_0);
			field.setMaxMediumGuard(MAX_MEDIUM_GUARD_STAGE_0);
			field.setMaxSimpleGuard(MAX_SIMPLE_GUARD_STAGE_0);
			break;
		} 
		case STAGE_1: {
			field.setMaxGoldedGuard(MAX_GOLDEN_GUARD_STAGE_1);
			field.setMaxMediumGuard(MAX_MEDIUM_GUARD_STAGE_1);
			field.setMaxSimpleGuard(MAX_SIMPLE_GUARD_STAGE_1);
			
			break;
		}
		case STAGE_2: {
			field.setMaxGoldedGuard(MAX_GOLDEN_GUARD_STAGE_2);
			field.setMaxMediumGuard(MAX_MEDIUM_GUARD_STAGE_2);
			field.setMaxSimpleGuard(MAX_SIMPLE_GUARD_STAGE_2);
			break;
		}
		default:
			break;
		}
	}
	
	public synchronized void setEnemyPowerInfo(final BeingInterface bi, final Yeti_2 yeti, final Location point, int power, List<Integer> enemyIdList) {
		field.setEnemyPowerInfo(bi, yeti, point, power, enemyIdList);
	}

	public List<Integer> getEnemyIdList(final Location point) {
		return field.getEnemyIdList(point);	
	}
	
	public float getEnemyMass(final Location point, final Integer enemy_id) {
		return field.getEnemyMass(point, enemy_id);
	}	
	public List<Yeti_2> getGuardiansList(Location point) {
		return field.getGuards(point);
	}
	
	public synchronized void setOccupied(Location loc) {
		// Only golden, medium or simple points are recorded, and the contains check keeps each
		// point once in occupied_list.
		if (field.isGolden(loc) || field.isMedium(loc) || field.isSimple(loc)) {
			field.setOccupied(loc);
			if (!occupied_list.contains(loc))
				occupied_list.add(loc);
		}
	}
	
	public synchronized void clearOccupied(Location loc) {
		field.clearOccupied(loc);
		if (occupied_list.contains(loc))
			occupied_list.remove(loc);
	}
	
	public synchronized void delGuardian(final BeingInterface bi, final Being guard, final BeingKind bk) {
		field.delGuard(bi, guard, bk.getGuardObject());			
		return;
	}
	
	/**
	 * The arrow is the count modulo ARROWS; after delExplorer lowers the count, the next explorer
	 * reuses that index. Explorers on one index share the same Task object, so waypoints popped by
	 * one are gone for the other.
	 */
	private void addExplorer(final BeingInterface bi, final Yeti_2 explorer, final BeingKind bk) {
		bk.setTask(initial_tasks.get(total_initial_explorers % ARROWS));
		total_initial_explorers++;
		initial_explorers.add(explorer);
	}

	public void delExplorer(final BeingInterface bi, final Yeti_2 explorer) {
		if (initial_explorers.contains(explorer)) {
			total_initial_explorers--;
			initial_explorers.remove(explorer);
		}
	}

	public void setInfo(List<PointInfo> l) {
		for (PointInfo pi: l) {
			is_explored[pi.getLocation().getX()][pi.getLocation().getY()] = true;
		}
	}
	
	public synchronized void initializeNextTurn(final BeingInterface bi) {
		// count how much guardians do we have at every point
		int[][] g_count = new int[Constants.getWidth()][Constants.getHeight()];			
		// Null cells mean no guardian guards that point; lists are created on first use.
		ArrayList<Yeti_2>[][] g_list = new ArrayList[Constants.getWidth()][Constants.getHeight()];							
		List<Yeti_2> for_deletion = new ArrayList<Yeti_2>();
		
		operations = new ArrayList<Operation>();	
		
		for (int i = 0; i < Constants.getWidth(); i++)
			for (int j = 0; j < Constants.getHeight(); j++) {
				g_count[i][j] = 0;
				g_list[i][j] = null;		
			}			
		
		for (Yeti_2 a: population) {
			if (a.getBeingKind().getCurrent() == BeingKind.CurrentType.GUARDIAN) {				
				int x = a.getBeingKind().getGuardObject().getX();
				int y = a.getBeingKind().getGuardObject().getY();				
				g_count[x][y]++;					
				if (g_list[x][y] == null) {
					g_list[x][y] = new ArrayList<Yeti_2>();
				}
				g_list[x][y].add(a);												
			}

			// A NullPointerException from analyzeEnemyPower is taken to mean the yeti is gone and
			// marks it for removal.
			try {
				a.analyzeEnemyPower(bi);
			}
			catch (NullPointerException ex) {
				for_deletion.add(a);
				System.out.println("exception happened " + a.id);
			}
		}	

		// remove all yeties that crossed the bridge
		for (Yeti_2 a: for_deletion) {							
			population.remove(a);
			delExplorer(bi, a);
			delWarrior(bi, a);
		}
		
		field.setGuardsCountList(g_count);
		field.setGuardsList(g_list);
	}
	
	/**
	 * Adds up attack mass already committed this turn against the same enemy and refuses once it
	 * exceeds 0.35 of the enemy's mass. Example: enemy mass 20 gives a limit of 7; with 8
	 * committed this returns false, but with 5 committed an attack of 10 is still accepted,
	 * because the check happens before adding.
	 */
	public synchronized boolean commitAttackOpearation(BeingInterface bi, Integer enemyYetiID, Location location, Yeti_2 warrior, float mass) {
		float add_up_mass = 0;
		for (Operation o: operations) {
			if (o.getOperationKind() == Operation.OperationKind.ATTACK) {
				if (o.getAnimal().intValue() == enemyYetiID.intValue())
					add_up_mass += o.getValue();
			}
		}
		
		if (add_up_mass > ENEMY_KILLED_ENERGY_THRESHOLD * getEnemyMass(location, enemyYetiID)) {
			return false;
		}
				
		Operation op = new Operation(Operation.OperationKind.ATTACK);				
		op.attackOperation(enemyYetiID, mass);	
		operations.add(op);
		
		return true;
	}
	
	public void achtung(final BeingInterface bi, final Yeti_2 yeti) {
		// if yeti located in the golden point: we should gather all yeties nearby to it
		// and send them all in!!!!!

		Location yeti_loc = bi.getLocation(yeti);		
		
		// Acts only on golden points during STAGE_0 or STAGE_1, and does not check
		// MAX_DETACHMENTS.
		if (field.isGolden(yeti_loc) && (this.stage == Stage.STAGE_0 || this.stage == Stage.STAGE_1)) {
			
			yeti.analyzeEnemyPower(bi);
						
			WarriorDetachment w = new WarriorDetachment(yeti_loc, field, bi);
			// try to gather all explorers near this point
			for (Yeti_2 y: population) {
				if (y.being_kind.getCurrent() == BeingKind.CurrentType.EXPLORER) {
					// Strict radius of 30; the calling yeti joins only if it is itself an
					// explorer.
					if (bi.distance(yeti_loc, bi.getLocation(y)) < 30) {					
						if (initial_explorers.contains(y)) {
							initial_explorers.remove(y);
							total_initial_explorers--;
						}					
						w.addNewWarrior(y);
					}
				}
			}
			// The detachment is queued only if at least one explorer was gathered.
			if (w.getWarriorList().size() > 0) {
				detachments.add(w);
				w.forceAttack(true);
			}						
		}
	}
	
	/**
	 * Sorts the reachable locations with LocationComparator and gathers the leading run whose
	 * bi.distance to the waypoint equals the one before it. It then picks the one with the
	 * smallest raw squared coordinate difference. An empty reachable list makes rl_array[0] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public Location moveTo(final BeingInterface bi, final Yeti_2 yeti, Location WayPoint) {
		// pick the reachable location closest to the waypoint
		
		List<Location> nearestPoint = new ArrayList<Location>();
		List<Location> rl = bi.getReachableLocations(yeti);
		Location[] rl_array = rl.toArray(new Location[rl.size()]);
		
		Arrays.sort(rl_array, new LocationComparator(bi, WayPoint));
				
		nearestPoint.add(rl_array[0]);		
		
		int size = rl.size(); 
		int i = 1;
		
		while (i < size && (bi.distance(rl_array[i-1], WayPoint) == bi.distance(rl_array[i], WayPoint))) {
			nearestPoint.add(rl_array[i]);
			i++;
		}
		
		// among equally distant ones, prefer the smallest squared coordinate distance
		size = nearestPoint.size();
		// Sentinel; if every squared length is at least this, the result stays rl_array[0].
		double min_len = 900000000.0;
		Location result = rl_array[0]; 
		for (i = 0; i < size; i++) {
			Location p = nearestPoint.get(i); 
		
			double l = (p.getX() - WayPoint.getX()) * (p.getX() - WayPoint.getX()) + (p.getY() - WayPoint.getY()) * (p.getY() - WayPoint.getY());
		
			if (l < min_len) { 
				min_len = l;
				result = p;
			}
		}		
		
		return result;
	}
	
	/**
	 * Returns null and drops the yeti from initial_explorers when it has no task or its task is
	 * used up; total_initial_explorers is left unchanged here.
	 */
	private Location followTask(final BeingInterface bi, final Yeti_2 yeti) {
		
		try {
			if (!yeti.getTask().tasksLeft()) {
				this.initial_explorers.remove(yeti);
				return null;
			}
		}
		catch(NullPointerException ex) {
			this.initial_explorers.remove(yeti);
			return null;
		}
		
		// Means we achieved the waypoint. We are going to the next waypoint.
		if (yeti.getTask().peekWP().equals(bi.getLocation(yeti))) {
			yeti.getTask().popWP();			
		} 
		
		if (!yeti.getTask().tasksLeft()) {
			this.initial_explorers.remove(yeti);
			return null;
		}
		else {
			Location nextPoint = yeti.getTask().peekWP();

 			return moveTo(bi, yeti, nextPoint);
		}
		
	}
		
	/**
	 * Order: the arrow task for initial explorers, then a reachable unexplored cell, then a step
	 * toward the nearest unexplored cell; null when the field finds none.
	 */
	public Location whereToGo(final BeingInterface bi, final Yeti_2 yeti) {
		
		Location whereToGO;
		
		if (initial_explorers.contains(yeti)) {
			whereToGO = followTask(bi, yeti);
			if (whereToGO != null)
				return whereToGO;
		}
		
		// check near if we have a non explored locations
		whereToGO = field.getReachableNonExplored(bi.getLocation(yeti), bi, yeti);
		if (whereToGO != null)
			return whereToGO;
				
		// at the last moment go to the nearst non explored 
		whereToGO = field.getNearestNoneExplored(bi.getLocation(yeti), bi, yeti);
		if (whereToGO != null)
			return moveTo(bi, yeti, whereToGO);
		
		return null;
	}
	
}
