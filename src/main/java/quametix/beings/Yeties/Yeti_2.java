/*
 * Drives one creature of a turn-based simulation, and all instances share one static state: an
 * owner handle, a population list and one Consciousness object (razum) that coordinates them. For
 * each turn, makeTurn collects information about the current point and its neighbours and feeds it
 * to razum. It then runs one of three state machines (explorer, guardian or warrior), chosen by
 * the being's BeingKind. Each machine first works out boolean events from masses, energy and food,
 * then walks its states until it reaches an exit, leaving the chosen Event in take_action.
 * processEvent keeps the shared population and razum in step with births and deaths, and the first
 * birth after reinit rebuilds that shared state.
 */
package quametix.beings.Yeties;

import java.util.ArrayList;
import java.util.List;

import quametix.bi.Being;
import quametix.bi.BeingInterface;
import quametix.bi.BeingParams;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.Location;
import quametix.bi.PointInfo;
import quametix.bi.UserGameInfo;
import quametix.util.Util;

public class Yeti_2 implements Being {

	/**
	 * Owner handle of the first being initialised after reinit. Entities are split into ours and
	 * others by comparing getOwner results to it by reference, so it must be set before any turn
	 * is taken.
	 */
	static Object bossHandle = null;
	/**
	 * Shared by every instance; init adds each new being and BEING_DEAD removes it, and it is
	 * handed to razum when razum is created.
	 */
	static List<Yeti_2> population = null;
	/**
	 * Single coordinator for the whole population; it is created together with population when
	 * bossHandle is null.
	 */
	static Consciousness razum = null;
	
	/**
	 * When false, log and the guardian state dump write nothing.
	 */
	public boolean log_on = false;

	/**
	 * Defaults returned by getParams; a newborn gets them unless a born action overrides M.
	 */
	public float M0 = 10f;
	public float S0 = 3f;

	/**
	 * Thresholds scale with the being's mass M; with M = 10 an explorer eats above 5 food here,
	 * moves toward food above 1, and may divide at energy 8 or more.
	 */
	static final float E_min = 0.5f;
	static final float E_min2 = 0.1f;
	static final float E_born = 0.8f;
	static final float E_attack_coef = 1.25f;
	static final float GUARDIAN_ENERGY_GIVE_THRESHOLD = 0.2f;
	public float M;
	public float S;
	/**
	 * Guardians attack a neighbour point only when our mass there times 0.51 exceeds the foreign
	 * mass, so ours must be roughly double.
	 */
	public final float E_guard_attck_coef = 0.51f;
	private float eatEnergy;

	Integer[] others;
	Integer id;

	enum States {
		y0_INITIAL,

		y1_EXPLORER_BORN, y2_EXPLORER_SEARCH_FOOD, y3_EXPLORER_EAT, y4_EXPLORER_ATTACK,

		y1_GUARDIAN_BORN, y2_GUARDIAN_MOVE_TO_SOURCE, y3_GUARDIAN_GUARD_SOURCE, y4_GUARDIAN_FIGHT, y5_GUARDIAN_EAT, y6_GUARDIAN_MOVE_AND_ATTACK, y7_GUARDIAN_TRY_TO_GRANT,

		y1_WARRIOR_MOVE_TO_ASSEMBLY, y2_WARRIOR_READY_TO_ATTACK, y3_WARRIOR_ATTACK, y4_WARRIOR_SWITCH_TO_GUARDIAN;
	};

	/**
	 * A single field serves all three machines; upgradeBeingKind resets it to y0_INITIAL so a new
	 * kind never inherits another kind's state.
	 */
	public States being_state = States.y0_INITIAL;

	// ---------------------------------------------------------
	public void setTask(Task task) {
		// being_kind is assigned only in init, so these delegates need the BEING_BORN event to
		// have been processed.
		being_kind.setTask(task);
	}

	public Task getTask() {
		return being_kind.getTask();
	}

	// ---------------------------------------------
	public void log(BeingKind.CurrentType ct, BeingInterface yi, String str) {
		if (log_on)
			yi.log(this, ct.toString() + " " + str);
	}

	static int maxCount = 200;
	/**
	 * Incremented on each birth, decremented on each death, zeroed by reinit.
	 */
	static int currentCount = 0;
	/**
	 * Static, so the per-turn hook in makeTurn fires once per turn for the whole population, not
	 * once per being.
	 */
	public static int current_turn = -1;

	/**
	 * Decides which state machine makeTurn runs and holds the guard, assembly and target points
	 * plus the attack and victory flags.
	 */
	public BeingKind being_kind;

	// ----------------------------------
	public Event take_action = null;

	@Override
	public synchronized Event makeTurn(BeingInterface bi) {

		PointInfo pi = bi.getPointInfo(this);

		// The first being to act in a newer turn advances current_turn and asks razum to prepare
		// that turn; later beings in the same turn skip this.
		if (bi.getTurnsCount() > current_turn) {
			current_turn = bi.getTurnsCount();
			razum.initializeNextTurn(bi);
		}

		// ---------------------------
		List<PointInfo> tnpi = new ArrayList<PointInfo>();
		// The being's own point goes last, after its neighbours, so razum sees the full local area
		// in one list.
		tnpi.addAll(bi.getNeighbourInfo(this));
		tnpi.add(pi);
		razum.analyzePoints(tnpi, bi, this);

		// Cleared so that any path that sets no action, such as the warrior switching to guardian,
		// returns null rather than last turn's event.
		take_action = null;

		switch (being_kind.getCurrent()) {
		case EXPLORER:
			a1_explorer(bi);
			break;
		case GUARDIAN:
			a2_guardian(bi);
			break;
		case WARRIOR:
			a3_warrior(bi);
			break;
		}

		return take_action;
	}

	// ---------------------------------- Исследователь
	// -----------------------------------------
	private void a1_explorer(BeingInterface yi) {

		PointInfo pi = yi.getPointInfo(this);
		float energy = yi.getEnergy(this);
		// One unit of the point's count is not treated as food; with a count of 7 and M = 10,
		// foodCount is 6, which passes the 5 threshold if it also exceeds the growth rate.
		float foodCount = pi.getCount(this) - 1.0f;
		Integer[] pi_eti = pi.getEntities(this, null);
		// Stays 0 when no foreigner is present, but it is only used when e2 is true, which
		// requires a foreigner.
		Integer victum_id = 0;
		// ---------------------------
		boolean e0_eat_available = false;
		boolean e1_born_available = false;
		boolean e2_victim_available = false;

		// Опреляем события
		if ((foodCount > (this.M * E_min)) && (foodCount > pi.getGrowthRate(this)))
			e0_eat_available = true;
		if (energy >= (this.M * E_born))
			e1_born_available = true;
		// With a single entity on the point there is nobody to compare against, so e2 stays false.
		if (pi_eti.length > 1) {
			List<Integer> others = new ArrayList<Integer>();
			List<Integer> ours = new ArrayList<Integer>();
			int m_other = 0;
			int m_un = 0;
			float min_m = 10000;

			int i = 0;
			for (; i < pi_eti.length; i++)
				if (bossHandle != yi.getOwner(this, pi_eti[i]))
					others.add(pi_eti[i]);
				else
					ours.add(pi_eti[i]);

			// The victim is the lightest foreigner. Attack is allowed when our combined mass times
			// 1.25 exceeds theirs: ours 8 gives 10, which beats a foreign 9.
			if (others.size() != 0) {
				for (i = 0; i < others.size(); i++) {
					float m = yi.getMass(this, others.get(i));
					m_other += m;
					if (m < min_m) {
						min_m = m;
						victum_id = others.get(i);
					}
				}
				for (i = 0; i < ours.size(); i++) {
					float m = yi.getMass(this, ours.get(i));
					m_un += m;
				}
				// Может он уже пересёкся с кем-то еще ???
				if ((m_un * E_attack_coef) > m_other)
					e2_victim_available = true;
			}
		}

		// A break only leaves the switch and re-enters the loop with the new state, so several
		// transitions can happen in one turn. A return ends the turn with take_action set.
		for (;;)
			switch (being_state) {
			case y0_INITIAL:
				being_state = States.y1_EXPLORER_BORN;
				log(BeingKind.CurrentType.EXPLORER, yi, "переход из состояния НАЧАЛО в ДЕЛЕНИЕ");
				break;
			// Dividing has priority over attacking, and attacking over looking for food.
			case y1_EXPLORER_BORN:
				if (e1_born_available) {
					log(BeingKind.CurrentType.EXPLORER, yi, "событие е1, остаёмся в состоянии ДЕЛЕНИЕ ");
					z0_explorer_born(yi);
					log(BeingKind.CurrentType.EXPLORER, yi, "действие z0");
				} else if (e2_victim_available) {
					log(BeingKind.CurrentType.EXPLORER, yi, "событие е2, переход из состояния ДЕЛЕНИЕ в АТАКА");
					being_state = States.y4_EXPLORER_ATTACK;
					z1_explorer_attck(yi, victum_id);
					log(BeingKind.CurrentType.EXPLORER, yi, "действие z1");
				} else {
					log(BeingKind.CurrentType.EXPLORER, yi, "[else], переход из состояния ДЕЛЕНИЕ в ПОИСК ПИЩИ");
					being_state = States.y2_EXPLORER_SEARCH_FOOD;
					break;
				}
				return;
			// Stays in attack while a victim remains; otherwise falls back to the division state
			// and re-evaluates in the same turn.
			case y4_EXPLORER_ATTACK:
				if (e2_victim_available) {
					log(BeingKind.CurrentType.EXPLORER, yi, "событие е2, остаёмся в состоянии АТАКА");
					z1_explorer_attck(yi, victum_id);
					log(BeingKind.CurrentType.EXPLORER, yi, "действие z1");
				} else {
					log(BeingKind.CurrentType.EXPLORER, yi, "[else], переход из состояния АТАКА в ДЕЛЕНИЕ");
					being_state = States.y1_EXPLORER_BORN;
					break;
				}
				return;
			// Without enough local food the being moves; once food is here it passes to the eat
			// state in the same turn.
			case y2_EXPLORER_SEARCH_FOOD:
				if (e0_eat_available) {
					log(BeingKind.CurrentType.EXPLORER, yi, "событие е0, переход из состояния ПОИСК ПИЩИ в ЕДА");
					being_state = States.y3_EXPLORER_EAT;
					break;
				} else {
					log(BeingKind.CurrentType.EXPLORER, yi, "[else], остаёмся в состоянии ПОИСК ПИЩИ ");
					z2_explorer_searchFood(yi);
					log(BeingKind.CurrentType.EXPLORER, yi, "действие z2");
					return;
				}
			// Eating always returns to the division state for the next turn.
			case y3_EXPLORER_EAT:
				log(BeingKind.CurrentType.EXPLORER, yi, "переход из состояния ЕДА в ДЕЛЕНИЕ");
				z3_explorer_eat(yi);
				log(BeingKind.CurrentType.EXPLORER, yi, "действие z3");
				being_state = States.y1_EXPLORER_BORN;
				return;

			// Reached with a guardian or warrior state left in being_state; it restarts the
			// explorer cycle.
			default:
				being_state = States.y1_EXPLORER_BORN;
				log(BeingKind.CurrentType.EXPLORER, yi, "переход из состояния НАЧАЛО в ДЕЛЕНИЕ");
				break;
			}
	}

	/**
	 * The child inherits the parent id as its parameter and gets 0.8 of the parent's mass, for
	 * example 8 for M = 10, with a floor of 0.1.
	 */
	private void z0_explorer_born(BeingInterface yi) {
		BeingParams np = getParams();
		np.parameter = this.id;
		np.M = this.M * E_born;
		if (np.M < 0.1)
			np.M = 0.1f;
		this.take_action = new Event(EventKind.ACTION_BORN, np);
	}

	private void z1_explorer_attck(BeingInterface yi, Integer victim) {
		this.take_action = new Event(EventKind.ACTION_ATTACK, victim);
	}

	/**
	 * Takes the first neighbour whose food beyond one unit exceeds 0.1 M and its growth rate, so
	 * list order decides ties.
	 */
	private void z2_explorer_searchFood(BeingInterface yi) {
		List<PointInfo> tnpi = yi.getNeighbourInfo(this);
		for (PointInfo t : tnpi)
			if (((t.getCount(this) - 1) > (this.M * E_min2)) && ((t.getCount(this) - 1) > t.getGrowthRate(this))) {
				this.take_action = new Event(EventKind.ACTION_MOVE_TO, t.getLocation());
				return;
			}
			// если не нашли, то куда-нибудь в сторону
		Location tm = razum.whereToGo(yi, this);
		// A null from razum means no move, and the being stays put this turn.
		if (tm != null) {
			this.take_action = new Event(EventKind.ACTION_MOVE_TO, tm);
		} else {
			this.take_action = null;
		}
	}

	/**
	 * Requests an amount equal to the being's mass.
	 */
	private void z3_explorer_eat(BeingInterface yi) {
		this.take_action = new Event(EventKind.ACTION_EAT, this.M);
	}

	// ---------------------------------- Охранник ---------------------------
	private void a2_guardian(BeingInterface yi) {

		PointInfo pi = yi.getPointInfo(this);
		float energy = yi.getEnergy(this);
		// Unlike the explorer, a guardian's eat test ignores the growth rate.
		float foodCount = pi.getCount(this) - 1.0f;
		Integer[] pi_eti = pi.getEntities(this, null);
		Integer victum_id = 0;
		Integer go_victim = 0;

		// ---------------------------
		boolean e0_born_available = false;
		boolean e1_atthesource = false;
		boolean e2_eat_available = false;
		boolean e3_other_here = false;
		boolean e4_victum_available = false;

		// Опреляем события
		if (energy >= (this.M * E_born))
			e0_born_available = true;
		// At the source means exactly on the guard object's location.
		if (pi.getLocation().equals(this.being_kind.getGuardObject()))
			e1_atthesource = true;
		if (foodCount > (this.M * E_min))
			e2_eat_available = true;
		if (pi_eti.length > 1) {
			List<Integer> others = new ArrayList<Integer>();
			List<Integer> ours = new ArrayList<Integer>();
			int i = 0;
			for (; i < pi_eti.length; i++)
				if (bossHandle != yi.getOwner(this, pi_eti[i]))
					others.add(pi_eti[i]);
				else
					ours.add(pi_eti[i]);

			// Any foreigner on the guarded point sets e3, which outranks eating and neighbour
			// attacks in the guard state.
			if (others.size() != 0) {
				e3_other_here = true;
				float min_m = 10000;
				for (i = 0; i < others.size(); i++) {
					float m = yi.getMass(this, others.get(i));
					if (m < min_m) {
						min_m = m;
						victum_id = others.get(i);
					}
				}
				// the victim here is picked at random
				int r = Util.rnd(others.size());
				victum_id = others.get(r);
			}
		}

		// go_victim ends up as the lightest foreigner of the last neighbour that passes the test.
		// e4 becomes true if any neighbour passes it.
		List<PointInfo> lpi = yi.getNeighbourInfo(this);
		// Each neighbour is judged on its own entities, so ours there counts only our beings
		// already on that point, not this guardian.
		for (PointInfo tt : lpi) {
			Integer[] tt_pi_eti = tt.getEntities(this, null);
			if (tt_pi_eti.length > 1) {
				List<Integer> others = new ArrayList<Integer>();
				List<Integer> ours = new ArrayList<Integer>();
				int i = 0;
				for (; i < tt_pi_eti.length; i++)
					if (bossHandle != yi.getOwner(this, tt_pi_eti[i]))
						others.add(tt_pi_eti[i]);
					else
						ours.add(tt_pi_eti[i]);

				if (others.size() != 0) {
					int m_other = 0;
					int m_un = 0;
					float min_m = 10000;
					Integer lightest = 0;
					for (i = 0; i < others.size(); i++) {
						float m = yi.getMass(this, others.get(i));
						m_other += m;
						if (m < min_m) {
							min_m = m;
							lightest = others.get(i);
						}
					}
					for (i = 0; i < ours.size(); i++) {
						float m = yi.getMass(this, ours.get(i));
						m_un += m;
					}
					// Может он уже пересёкся с кем-то еще ???
					if (((m_un * this.E_guard_attck_coef) > m_other)
							&& ((energy / M - 0.01f - 0.15f) * M > min_m * 0.05f)) {
						// The energy test reduces to energy minus 0.16 M exceeding 0.05 of the
						// lightest foreign mass. With M = 10 and energy 5 that is 3.4, so a
						// lightest foreigner under 68 passes.
						e4_victum_available = true;
						go_victim = lightest;
					}
				}
			}
		}

		// continue re-evaluates the switch with the new state; a break inside the switch falls to
		// the break after it, ending the loop with take_action set.
		for (;;) {
			switch (being_state) {
			case y0_INITIAL:
				being_state = States.y1_GUARDIAN_BORN;
				log(BeingKind.CurrentType.GUARDIAN, yi, "переход из состояния НАЧАЛО в ДЕЛЕНИЕ");
				continue;

			// Division wins first; otherwise a guardian on the source starts guarding in the same
			// turn, and one off it starts moving there.
			case y1_GUARDIAN_BORN:
				if (e0_born_available) {
					log(BeingKind.CurrentType.GUARDIAN, yi, "событие е0, остаёмся в состоянии ДЕЛЕНИЕ");
					z0_guardian_born(yi, e1_atthesource);
					log(BeingKind.CurrentType.GUARDIAN, yi, "действие z0");
				} else {
					if (e1_atthesource) {
						log(BeingKind.CurrentType.GUARDIAN, yi, "событие е1, переход из состояния ДЕЛЕНИЕ в ОХРАНА ИСТОЧНИКА");
						being_state = States.y3_GUARDIAN_GUARD_SOURCE;
					} else {
						log(BeingKind.CurrentType.GUARDIAN, yi, "[else], переход из состояния ДЕЛЕНИЕ в ДВИЖЕНИЕ К ИСТОЧНИКУ");
						being_state = States.y2_GUARDIAN_MOVE_TO_SOURCE;
						z1_guardian_move_to_source(yi);
						log(BeingKind.CurrentType.GUARDIAN, yi, "действие z1");
						break;
					}
					continue;
				}
				break;
			// Arriving at the source returns to the division state at once, so dividing can still
			// happen this turn.
			case y2_GUARDIAN_MOVE_TO_SOURCE:
				if (e1_atthesource) {
					log(BeingKind.CurrentType.GUARDIAN, yi, "событие е1, переход из состояния ДВИЖЕНИЕ К ИСТОЧНИКУ в ДЕЛЕНИЕ");
					being_state = States.y1_GUARDIAN_BORN;
					continue;
				} else {
					z1_guardian_move_to_source(yi);
					log(BeingKind.CurrentType.GUARDIAN, yi, "действие z1");
					break;
				}
			// Priority order: fight foreigners here, then eat, then attack a neighbour, otherwise
			// try to grant energy.
			case y3_GUARDIAN_GUARD_SOURCE:
				if (e3_other_here) {
					log(BeingKind.CurrentType.GUARDIAN, yi, "событие е3, переход из состояния ОХРАНА ИСТОЧНИКА в АТАКА");
					being_state = States.y4_GUARDIAN_FIGHT;
					z2_guardian_fight(yi, victum_id);
					log(BeingKind.CurrentType.GUARDIAN, yi, "действие z2");
					break;
				} else if (e2_eat_available) {
					log(BeingKind.CurrentType.GUARDIAN, yi, "событие е2, переход из состояния ОХРАНА ИСТОЧНИКА в ЕДА");
					being_state = States.y5_GUARDIAN_EAT;
					continue;
				} else if (e4_victum_available) {
					log(BeingKind.CurrentType.GUARDIAN, yi,
							"событие е4, переход из состояния ОХРАНА ИСТОЧНИКА в ДВИЖЕНИЕ и АТАКА");
					being_state = States.y6_GUARDIAN_MOVE_AND_ATTACK;
					z5_guardian_move_and_attack(yi, go_victim);
					log(BeingKind.CurrentType.GUARDIAN, yi, "действие z5");
					break;
				} else {
					log(BeingKind.CurrentType.GUARDIAN, yi, "[else], переход из состояния ОХРАНА ИСТОЧНИКА в ОТДАТЬ ЭНЕРГИЮ");
					being_state = States.y7_GUARDIAN_TRY_TO_GRANT;
					continue;
				}
			// Fights while foreigners remain; otherwise resumes guarding in the same turn.
			case y4_GUARDIAN_FIGHT:
				if (e3_other_here) {
					log(BeingKind.CurrentType.GUARDIAN, yi, "событие е3, остаёмся в состоянии АТАКА");
					z2_guardian_fight(yi, victum_id);
					log(BeingKind.CurrentType.GUARDIAN, yi, "действие z2");
					break;
				} else {
					log(BeingKind.CurrentType.GUARDIAN, yi, "[else], переход из состояния АТАКА В ОХРАНА ИСТОЧНИКА");
					being_state = States.y3_GUARDIAN_GUARD_SOURCE;
					continue;
				}
			// Leads back to division for the next turn; z4 leaves take_action null.
			case y7_GUARDIAN_TRY_TO_GRANT:
				log(BeingKind.CurrentType.GUARDIAN, yi, "переход из состояния ОТДАТЬ ЭНЕРГИЮ в ДЕЛЕНИЕ");
				being_state = States.y1_GUARDIAN_BORN;
				z4_guardian_try_to_grant(yi);
				log(BeingKind.CurrentType.GUARDIAN, yi, "действие z4");
				break;
			case y5_GUARDIAN_EAT:
				log(BeingKind.CurrentType.GUARDIAN, yi, "переход из состояния ЕДА В ДЕЛЕНИЕ");
				being_state = States.y1_GUARDIAN_BORN;
				z3_guardian_eat(yi);
				log(BeingKind.CurrentType.GUARDIAN, yi, "действие z3");
				break;
				
			// Keeps attacking the neighbour while e4 holds, otherwise heads back toward the
			// source.
			case y6_GUARDIAN_MOVE_AND_ATTACK:
				if (e4_victum_available) {
					log(BeingKind.CurrentType.GUARDIAN, yi, "событие е4, остаёмся в состоянии ДВИЖЕНИЕ И АТАКА");
					z5_guardian_move_and_attack(yi, go_victim);
					log(BeingKind.CurrentType.GUARDIAN, yi, "действие z5");
					break;
				} else {
					log(BeingKind.CurrentType.GUARDIAN, yi, "[else], переход из состояния ДВИЖЕНИЕ И АТАКА в ДВИЖЕНИЕ К ИСТОЧНИКУ");
					being_state = States.y2_GUARDIAN_MOVE_TO_SOURCE;
					continue;
				}
			default:
				log(BeingKind.CurrentType.GUARDIAN, yi, "переход из состояния НАЧАЛО в ДЕЛЕНИЕ");
				being_state = States.y1_GUARDIAN_BORN;
				continue;
			}
			break;
		}

		// Dumps the final state and every event flag after the loop, so the log shows the state
		// chosen this turn.
		if (log_on) {
			yi.log(this, this.being_kind.getCurrent().toString() + "    being_state=" + being_state.toString());
			yi.log(this, " M=" + String.valueOf(this.M) + " e=" + String.valueOf(energy) + " S="
					+ String.valueOf(this.S));
			yi.log(this, " e0_born_available=" + String.valueOf(e0_born_available));
			yi.log(this, " e1_at_source=" + String.valueOf(e1_atthesource));
			yi.log(this, " e2_eat_avail=" + String.valueOf(e2_eat_available));
			yi.log(this, " e3_enemy_here=" + String.valueOf(e3_other_here));
			yi.log(this, " e4_victum_avail=" + String.valueOf(e4_victum_available));
			yi.log(this, "-----------------------------------");
		}
	}

	/**
	 * At the source the child gets 1.2 of the parent's mass, capped at 1000 (M = 10 gives 12);
	 * elsewhere it keeps the default M0 from getParams.
	 */
	private void z0_guardian_born(BeingInterface yi, boolean at_the_source) {
		BeingParams np = getParams();
		np.parameter = id;
		if (at_the_source) {
			np.M = this.M * 1.2f;
			if (np.M > 1000.0f)
				np.M = 1000.0f;
		}
		take_action = new Event(EventKind.ACTION_BORN, np);
	}

	/**
	 * razum picks the next step toward the guard object, not the object itself.
	 */
	private void z1_guardian_move_to_source(BeingInterface yi) {
		take_action = new Event(EventKind.ACTION_MOVE_TO, razum.moveTo(yi, this, this.being_kind.getGuardObject()));
	}

	/**
	 * Besides attacking, razum is told that this guardian is fighting.
	 */
	private void z2_guardian_fight(BeingInterface yi, Integer victim_id) {
		take_action = new Event(EventKind.ACTION_ATTACK, victim_id);
		razum.achtung(yi, this);
	}

	private void z3_guardian_eat(BeingInterface yi) {
		take_action = new Event(EventKind.ACTION_EAT, this.M);
	}

	private synchronized void z4_guardian_try_to_grant(BeingInterface yi) {
		take_action = null;
	}

	private void z5_guardian_move_and_attack(BeingInterface yi, Integer victim) {
		take_action = new Event(EventKind.ACTION_MOVE_ATTACK, victim);

	}

	// ---------------------------------- Воитель ---------------------------
	private void a3_warrior(BeingInterface yi) {
		// Warriors gather at an assembly point, wait for the attack flag, then move on the target
		// point.
		PointInfo pi = yi.getPointInfo(this);
		float foodCount = pi.getCount(this) - 1.0f;
		Integer[] pi_eti = pi.getEntities(this, null);

		// ---------------------------
		boolean e0_at_assemply = false;
		boolean e1_enemy_here = false;
		boolean e2_eat_available = false;
		boolean e3_only_ours_at_target = false;
		// Read once per turn from being_kind, which razum is expected to set for a group.
		boolean e4_now_move = (being_kind.getAttackFlag());

		// Опреляем события
		if (pi.getLocation().equals(this.being_kind.getAssemplyPoint()))
			e0_at_assemply = true;
		// e3 needs more than one entity and no foreigner while standing on the target point.
		if (pi_eti.length > 1) {
			List<Integer> others = new ArrayList<Integer>();
			List<Integer> ours = new ArrayList<Integer>();
			int i = 0;
			for (; i < pi_eti.length; i++)
				if (bossHandle != yi.getOwner(this, pi_eti[i]))
					others.add(pi_eti[i]);
				else
					ours.add(pi_eti[i]);

			if (others.size() > 0) {
				float m_other = 0;
				float min_m = 10000;
				for (i = 0; i < others.size(); i++) {
					float m = yi.getMass(this, others.get(i));
					m_other += m;
					if (m < min_m)
						min_m = m;
				}
				e1_enemy_here = true;
			} else if (pi.getLocation().equals(this.being_kind.getTargetPoint()))
				e3_only_ours_at_target = true;
		}
		// Any food beyond one unit is enough for a waiting warrior to eat.
		if (foodCount > 0)
			e2_eat_available = true;

		for (;;)
			switch (being_state) {
			// Reaching the assembly point switches to waiting in the same turn; otherwise the
			// warrior keeps moving there.
			case y1_WARRIOR_MOVE_TO_ASSEMBLY:
				if (e0_at_assemply) {
					being_state = States.y2_WARRIOR_READY_TO_ATTACK;
					break;
				}
				z0_warrior_move_to_assembly(yi);
				return;

			// Priority while waiting: launch the attack if flagged, then fight foreigners here,
			// then eat, else do nothing.
			case y2_WARRIOR_READY_TO_ATTACK:
				if (e4_now_move) {
					being_state = States.y3_WARRIOR_ATTACK;
					z3_warrior_move_and_attack(yi);
					return;
				}
				if (e1_enemy_here) {
					z1_warrior_fight(yi);
					return;
				}
				if (e2_eat_available) {
					z2_warrior_eat(yi);
					return;
				}
				z5_warrior_wait(yi);
				return;
			// Until the target holds only our beings, the warrior fights when on the target and
			// otherwise moves by its position; once only ours remain it switches state.
			case y3_WARRIOR_ATTACK:
				if (!e3_only_ours_at_target) {
					if (!pi.getLocation().equals(this.being_kind.getTargetPoint())) {
						if (!pi.getLocation().equals(this.being_kind.getAssemplyPoint())) {
							z6_warrior_move_to_target(yi);
						} else
							z0_warrior_move_to_assembly(yi);
					} else
						z1_warrior_fight(yi);
				} else {
					being_state = States.y4_WARRIOR_SWITCH_TO_GUARDIAN;
					break;
				}
				return;
			// Only sets the victory flag; take_action remains the null set in makeTurn.
			case y4_WARRIOR_SWITCH_TO_GUARDIAN:
				z4_warrior_switch_to_guardian(yi);
				return;
			// Covers y0_INITIAL and any state left from another kind.
			default:
				being_state = States.y1_WARRIOR_MOVE_TO_ASSEMBLY;
				break;
			}
	}

	private void z0_warrior_move_to_assembly(BeingInterface yi) {
		take_action = new Event(EventKind.ACTION_MOVE_TO, razum.moveTo(yi, this, this.being_kind.getAssemplyPoint()));
	}

	/**
	 * Asks razum for enemies known at the target point and returns null if there are none.
	 */
	private Integer warrior_select_victim(BeingInterface yi) {

		List<Integer> enemy_id = razum.getEnemyIdList(this.being_kind.getTargetPoint());
		if ((enemy_id == null) || (enemy_id.size() == 0))
			return null;
		// The first enemy with a nonzero recorded mass whose attack razum commits is chosen,
		// passing 0.2 M as the threshold, for example 2 for M = 10.
		for (Integer t : enemy_id)
			if ((razum.getEnemyMass(this.being_kind.getTargetPoint(), t) != 0.0f)
					&& (razum.commitAttackOpearation(yi, t, this.being_kind.getTargetPoint(), this,
							GUARDIAN_ENERGY_GIVE_THRESHOLD * this.M)))
				return t;
		// If razum commits none, a random known enemy is returned instead.
		return enemy_id.get(Util.rnd(enemy_id.size()));
	}

	private void z1_warrior_fight(BeingInterface yi) {
		Integer i = warrior_select_victim(yi);
		if (i != null)
			take_action = new Event(EventKind.ACTION_ATTACK, i);
		else
			take_action = null;
	}

	private void z2_warrior_eat(BeingInterface yi) {
		take_action = new Event(EventKind.ACTION_EAT, this.M);
	}

	/**
	 * With no known enemy the warrior just advances toward the target.
	 */
	private void z3_warrior_move_and_attack(BeingInterface yi) {
		Integer i = warrior_select_victim(yi);
		if (i != null)
			take_action = new Event(EventKind.ACTION_MOVE_ATTACK, i);
		else
			z6_warrior_move_to_target(yi);
	}

	private void z6_warrior_move_to_target(BeingInterface yi) {
		take_action = new Event(EventKind.ACTION_MOVE_TO, razum.moveTo(yi, this, this.being_kind.getTargetPoint()));
	}

	private void z4_warrior_switch_to_guardian(BeingInterface yi) {
		this.being_kind.setVictoryFlag(true);
	}

	private void z5_warrior_wait(BeingInterface yi) {
		take_action = null;
	}

	/**
	 * Restarting from y0_INITIAL lets the new kind's machine enter its own first state on the next
	 * turn.
	 */
	public void upgradeBeingKind(BeingKind kind) {
		being_state = States.y0_INITIAL;
		this.being_kind = kind;
	}

	public BeingKind getBeingKind() {
		return being_kind;
	}

	@Override
	public void processEvent(BeingInterface yi, Event event) {
		// The body is synchronized on this being; it updates both the shared count and the
		// population.
		synchronized (this) {
			switch (event.kind()) {
			case BEING_BORN:
				++currentCount;
				int id = yi.getId(this);
				init(yi, id, (BeingParams) event.param());
				break;
			// The being is removed from razum's role lists, then its death point is analysed,
			// while getPointInfo is still asked for this being, and only then is it removed from
			// the population.
			case BEING_DEAD:
				switch (this.being_kind.getCurrent()) {
				case EXPLORER:
					razum.delExplorer(yi, this);
					break;
				case GUARDIAN:
					razum.delGuardian(yi, this, this.being_kind);
					break;
				case WARRIOR:
					razum.delWarrior(yi, this);
					break;
				}
				--currentCount;

				this.analyzeEnemyPower(yi);

				population.remove(this);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public String getName() {
		return "yeti_2";
	}

	/**
	 * Clearing bossHandle makes the next init create a fresh population and Consciousness for the
	 * new game.
	 */
	@Override
	public void reinit(UserGameInfo gameInfo) {
		currentCount = 0;
		current_turn = -1;
		bossHandle = null;
		Util.log("game " + gameInfo.kind + " maxTurns=" + gameInfo.maxTurns);
	}

	@Override
	public BeingParams getParams() {
		return new BeingParams(this.M0, this.S0);
	}

	@Override
	public String getOwnerName() {
		return "Yeti_2";
	}

	/**
	 * Must run before the first makeTurn, because being_kind and M are set here.
	 */
	private void init(BeingInterface yi, Integer id, BeingParams param) {
		this.id = id;
		this.M = param.M;
		this.S = param.S;
		// 0.6 of the initial mass, for example 6 for M = 10.
		this.eatEnergy = 0.6f * this.M;
		this.others = new Integer[1];
		// The first being after reinit supplies the owner handle and builds the shared list and
		// razum around itself.
		if (bossHandle == null) {
			bossHandle = yi.getOwner(this, id);
			population = new ArrayList<Yeti_2>();
			razum = new Consciousness(yi, this, population);
		}

		// razum decides the role of each newborn from the current population.
		being_kind = razum.chooseNewBornBeingKind(yi, this);

		// Добавим нового
		population.add(this);
	}



	// -----------------------  analiz

	public void analyzeEnemyPower(BeingInterface yi) {
		// Records what surrounds the point where this being stands, and is called when it dies.
		PointInfo pi = yi.getPointInfo(this);
		Integer[] pi_eti = pi.getEntities(this, null);
		if (pi_eti.length > 1) {
			List<Integer> others = new ArrayList<Integer>();
			List<Integer> ours = new ArrayList<Integer>();

			int i = 0;
			for (; i < pi_eti.length; i++)
				if (bossHandle != yi.getOwner(this, pi_eti[i]))
					others.add(pi_eti[i]);
				else
					ours.add(pi_eti[i]);

			// With any foreigner present, the point is marked occupied when foreign mass exceeds
			// 0.8 of ours (ours 10 gives 8, so a foreign 9 marks it), and enemy mass and ids are
			// always reported. With only ours, occupancy is cleared, and with a single entity
			// nothing changes.
			if (others.size() != 0) {
				int m_other = 0;
				int m_un = 0;
				float min_m = 10000;

				for (i = 0; i < others.size(); i++) {
					float m = yi.getMass(this, others.get(i));
					m_other += m;
					if (m < min_m) {
						min_m = m;
					}
				}
				for (i = 0; i < ours.size(); i++) {
					float m = yi.getMass(this, ours.get(i));
					m_un += m;
				}
				// Может он уже пересёкся с кем-то еще ???
				if ((m_un * 0.8) < m_other)
					razum.setOccupied(yi.getLocation(this));

				razum.setEnemyPowerInfo(yi, this, yi.getLocation(this), m_other, others);
			} else {
				razum.clearOccupied(yi.getLocation(this));
			}
		}
	}

}
