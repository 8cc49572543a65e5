/*
 * Checks one rule at a time on a 10x10 Board: a host whose turn count is whatever the test puts in
 * now, and which can run a single creature's turn, place extra team creatures and set their
 * energy. Each test begins from start, a fresh game seeded with 1. Some tests call start again
 * mid-test to reset everything. Each builds its situation by hand, with foreigners the planner has
 * been told about, guard roles and sources graded into tiers, and then asserts the action, role or
 * status that follows. The sections cover the creature's decisions, the planner, detachments and
 * the field.
 */
package quametix.beings.Yeties;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import quametix.bi.BeingParams;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.Location;
import quametix.bi.PointInfo;
import quametix.host.GameHost;
import quametix.util.Util;

/**
 * The rules the jobs rest on, each set up on an empty 10x10 map of the stand-in host whose turn
 * count the test sets. The team's first creature stands at (5,5).
 */
class RulesTest {
	/**
	 * Nothing here calls playTurn, so there is no upkeep, regrowth or automatic turn advance
	 * unless a test does it.
	 */
	static class Board extends GameHost {
		/**
		 * Replaces the host's clock, so stage and timing logic sees any turn without it being
		 * played.
		 */
		int now = 0;

		Board() {
			// The host's constructor also sets Constants to 10x10.
			super(10, 10);
		}

		@Override
		public int getTurnsCount() {
			return now;
		}

		/** One creature's turn: what it asks for, carried out. */
		Event act(Yeti_2 y) {
			// Runs the creature's makeTurn and applies the result through the host's rules, which
			// silently refuse an illegal action.
			Event e = y.makeTurn(this);
			apply(creatures.get(getId(y)), e);
			return e;
		}

		Location at(int x, int y) {
			return createLocation(x, y);
		}

		/**
		 * Goes through the host's born, so the team hears BEING_BORN and gives the newcomer a
		 * role. The newcomer has speed 3 and the given energy.
		 */
		Yeti_2 born(int x, int y, float M, float energy) {
			Yeti_2 yeti = new Yeti_2();
			born(yeti, cell(at(x, y)), new BeingParams(M, 3), energy);
			return yeti;
		}

		void energy(Yeti_2 y, float energy) {
			creatures.get(getId(y)).energy = energy;
		}
	}

	Board board;
	Yeti_2 first;
	Consciousness razum;
	Field field;

	/**
	 * start places the first creature at (5,5), with mass 10 and energy equal to its mass.
	 */
	@BeforeEach
	void start() throws Exception {
		Util.seed(1);
		board = new Board();
		first = (Yeti_2) board.start(Yeti_2.class, 300);
		razum = Yeti_2.razum;
		field = Consciousness.field;
	}

	/**
	 * Checks the kind before the cast, so any other action fails with an assertion, not a cast
	 * error.
	 */
	static float childMass(Event e) {
		assertEquals(EventKind.ACTION_BORN, e.kind());
		return ((BeingParams) e.param()).M;
	}

	/** A foreigner at (x,y) whose mass the planner has recorded there; returns its id. */
	int enemy(int x, int y, float mass) {
		int id = board.addForeigner(x, y, mass).id;
		// Passes the cell and the foreigner's id so the planner has its mass on record.
		razum.setEnemyPowerInfo(board, first, board.at(x, y), 0, List.of(id));
		return id;
	}

	void guard(Yeti_2 y, Location source) {
		BeingKind kind = new BeingKind(BeingKind.CurrentType.GUARDIAN);
		kind.setGuardObject(source);
		y.upgradeBeingKind(kind);
	}

	// ---------------------------------- Yeti_2's decisions

	@Test
	void explorerDividesFromFourFifthsOfItsMassWithAChildOfFourFifths() {
		// Energy 10 and mass 10 give a child of 8. Energy is reset after each birth because apply
		// halves it. Energy 8, four fifths of 10, still divides, and 7.99 does not.
		assertEquals(8f, childMass(board.act(first)));
		board.energy(first, 8f);
		assertEquals(8f, childMass(board.act(first)));
		board.energy(first, 7.99f);
		Event e = board.act(first);
		assertTrue(e == null || e.kind() != EventKind.ACTION_BORN);
	}

	@Test
	void explorerAttacksWhenItsSideTimesFiveQuartersOutweighsTheForeigners() throws Exception {
		// Each case is the mate's mass (0 for none), the foreigner's mass, and whether an attack
		// is expected. Alone, 10 times 1.25 is 12.5, which beats 12. With a mate, 18 times 1.25 is
		// 22.5, which beats 22 but not 23.
		float[][] cases = { { 0, 12, 1 }, { 8, 22, 1 }, { 8, 23, 0 } };
		for (float[] c : cases) {
			// start resets the board, so each case begins with only the first creature.
			start();
			// Energy 5 is below four fifths of 10, so division does not come before the attack.
			board.energy(first, 5);
			if (c[0] > 0)
				board.born(5, 5, c[0], 1);
			// Added without enemy(), so the creature must notice this foreigner itself.
			int foreigner = board.addForeigner(5, 5, c[1]).id;
			Event e = board.act(first);
			assertEquals(c[2] == 1, e != null && e.kind() == EventKind.ACTION_ATTACK && e.param().equals(foreigner),
					"mate " + c[0] + " foreigner " + c[1]);
		}
	}

	@Test
	void guardianChildHasSixFifthsOfItsMassAtItsSourceCappedAt1000AndM0Elsewhere() {
		guard(first, board.at(5, 5));
		// Guarding its own cell, mass 10 gives a child of 12.
		assertEquals(12f, childMass(board.act(first)), 1e-4f);
		// Mass 900 times 1.2 is 1080, which is capped at 1000.
		Yeti_2 heavy = board.born(5, 5, 900, 900);
		guard(heavy, board.at(5, 5));
		assertEquals(1000f, childMass(board.act(heavy)));
		// Stands at (5,5) but guards (1,1), so its child gets M0.
		Yeti_2 away = board.born(5, 5, 20, 20);
		guard(away, board.at(1, 1));
		assertEquals(away.M0, childMass(board.act(away)));
	}

	@Test
	void warriorGoesToItsAssemblyPointThenOnTheAttackFlagToItsTarget() {
		Location assembly = board.at(7, 5);
		Location target = board.at(7, 7);
		int foreigner = enemy(7, 7, 10);
		BeingKind kind = new BeingKind(BeingKind.CurrentType.WARRIOR);
		kind.setAssemplyPoint(assembly);
		kind.setTargetPoint(target);
		first.upgradeBeingKind(kind);

		// (5,5) to (7,5) is distance 2, within speed 3, so apply really moves it.
		assertEquals(new Event(EventKind.ACTION_MOVE_TO, assembly), board.act(first));
		assertSame(assembly, board.getLocation(first));
		// Standing at the assembly point with nothing there, it asks for nothing.
		assertNull(board.act(first));
		board.setFood(7, 5, 5, 0, 5);
		board.addForeigner(7, 5, 10);
		assertEquals(new Event(EventKind.ACTION_ATTACK, foreigner), board.act(first));
		kind.setAttackFlag(true);
		// (7,5) to (7,7) is distance 2, so the move-attack carries it onto the target cell.
		assertEquals(new Event(EventKind.ACTION_MOVE_ATTACK, foreigner), board.act(first));
		assertSame(target, board.getLocation(first));
	}

	@Test
	void transitionsGoToTheHostsLogOnlyWithLogOn() {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(printed, true));
		try {
			first.makeTurn(board);
			// log_on starts off, so the first turn prints nothing.
			assertEquals("", printed.toString());
			first.log_on = true;
			first.makeTurn(board);
		} finally {
			System.setOut(console);
		}
		// The host's log prefixes each line with the creature's id in brackets.
		assertTrue(printed.toString().startsWith("[" + board.getId(first) + "] EXPLORER "), printed.toString());
	}

	// ---------------------------------- Consciousness

	@Test
	void attacksOnOneEnemyStopOnceMoreThan35PercentOfItsMassIsCommittedThisTurn() {
		// Enemy mass 10, so the limit is 3.5.
		Location point = board.at(2, 2);
		int enemy = enemy(2, 2, 10);
		razum.initializeNextTurn(board);
		// Each call adds 2. It is accepted with 0 and then 2 already committed, refused with 4,
		// and accepted again after initializeNextTurn resets the count.
		assertTrue(razum.commitAttackOpearation(board, enemy, point, first, 2));
		assertTrue(razum.commitAttackOpearation(board, enemy, point, first, 2));
		assertFalse(razum.commitAttackOpearation(board, enemy, point, first, 2));
		razum.initializeNextTurn(board);
		assertTrue(razum.commitAttackOpearation(board, enemy, point, first, 2));
	}

	/**
	 * The cell gets count 5 and max 5 and is graded by the field; a positive enemyMass also
	 * records that enemy there and marks the cell occupied.
	 */
	void source(int x, int y, float growth, float enemyMass) {
		board.setFood(x, y, 5, growth, 5);
		field.analyzePoints(List.of(board.cell(board.at(x, y))), first);
		if (enemyMass > 0) {
			enemy(x, y, enemyMass);
			razum.setOccupied(board.at(x, y));
		}
	}

	@Test
	void newWarriorsGoToOccupiedGoldThenMediumThenAnyByLowestEnemyMassUpToThreeDetachments() throws Exception {
		// Two golden sources with enemies of 20 and 30, a medium one with 5, and an unoccupied
		// simple one.
		source(3, 1, 1f, 20);
		source(1, 1, 1f, 30);
		source(1, 8, 0.3f, 5);
		source(8, 8, 0.03f, 0);
		razum.switchToStage(Consciousness.Stage.STAGE_2);
		List<Location> targets = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			Yeti_2 y = board.born(5, 5, 10, 5);
			assertEquals(BeingKind.CurrentType.WARRIOR, y.being_kind.getCurrent());
			targets.add(y.being_kind.getTargetPoint());
		}
		// Golden sources come first by lowest enemy mass (20, then 30), then the medium one, even
		// though its 5 is the lightest.
		assertEquals(List.of(board.at(3, 1), board.at(1, 1), board.at(1, 8)), targets);
		Yeti_2 fourth = board.born(5, 5, 10, 5);
		// With MAX_DETACHMENTS reached, the fourth newborn guards instead.
		assertEquals(BeingKind.CurrentType.GUARDIAN, fourth.being_kind.getCurrent());
		assertEquals(razum.MAX_DETACHMENTS, razum.detachments.size());

		start();
		source(8, 8, 0.03f, 0);
		razum.switchToStage(Consciousness.Stage.STAGE_2);
		// With no occupied source and no simple guard slots, a newborn stays an explorer.
		field.setMaxSimpleGuard(0);
		assertEquals(BeingKind.CurrentType.EXPLORER, board.born(5, 5, 10, 5).being_kind.getCurrent());
		// Once the simple source is occupied, it becomes a target.
		enemy(8, 8, 3);
		razum.setOccupied(board.at(8, 8));
		assertSame(board.at(8, 8), board.born(5, 5, 10, 5).being_kind.getTargetPoint());
	}

	@Test
	void aNewbornThatTakesAnArrowAfterStage0IsAnExplorerAndNothingElse() {
		source(5, 5, 0.3f, 0);
		razum.switchToStage(Consciousness.Stage.STAGE_1);
		Yeti_2 y = board.born(5, 5, 10, 5);
		assertEquals(BeingKind.CurrentType.EXPLORER, y.being_kind.getCurrent());
		// The newborn joins initial_explorers after the first creature, and the total counts both.
		assertEquals(List.of(first, y), razum.initial_explorers);
		assertEquals(2, razum.total_initial_explorers);
	}

	@Test
	void stagesSwitchAtTurn51AndOnEnoughGoldEnoughExploredOrTurn181() throws Exception {
		// razum persists across iterations, so each call sees the stage left by the previous one.
		int[] turns = { 50, 51, 180, 181 };
		Consciousness.Stage[] stages = { Consciousness.Stage.STAGE_0, Consciousness.Stage.STAGE_1,
				Consciousness.Stage.STAGE_1, Consciousness.Stage.STAGE_2 };
		for (int i = 0; i < turns.length; i++) {
			board.now = turns[i];
			// An empty list isolates the switches driven by the turn count: 51 leaves STAGE_0, 181
			// moves to STAGE_2.
			razum.analyzePoints(List.of(), board, first);
			assertEquals(stages[i], razum.stage, "turn " + turns[i]);
		}

		start();
		board.now = 60;
		razum.switchToStage(Consciousness.Stage.STAGE_1);
		List<PointInfo> gold = new ArrayList<>();
		for (int x = 0; x < 3; x++) {
			board.setFood(x, 0, 5, 1f, 5);
			gold.add(board.cell(board.at(x, 0)));
		}
		// Turn 60 is well before 181: two golden cells are not enough, three switch to STAGE_2.
		razum.analyzePoints(gold.subList(0, 2), board, first);
		assertEquals(Consciousness.Stage.STAGE_1, razum.stage);
		razum.analyzePoints(gold, board, first);
		assertEquals(Consciousness.Stage.STAGE_2, razum.stage);

		start();
		board.now = 60;
		razum.switchToStage(Consciousness.Stage.STAGE_1);
		// All 100 cells, each grading at least once, make the field explored enough to switch.
		List<PointInfo> all = new ArrayList<>();
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 10; y++)
				all.add(board.cell(board.at(x, y)));
		razum.analyzePoints(all, board, first);
		assertEquals(Consciousness.Stage.STAGE_2, razum.stage);
	}

	// ---------------------------------- WarriorDetachment

	@Test
	void detachmentGathersAssemblesScoutsAttacksAndWinsOrLosesWhenEmpty() {
		Location target = board.at(5, 5);
		// The target is (5,5), where both warriors stand, with an enemy of 30 on record.
		enemy(5, 5, 30);
		WarriorDetachment w = new WarriorDetachment(target, field, board);
		Yeti_2 light = board.born(5, 5, 6, 5);
		w.addNewWarrior(first);
		w.addNewWarrior(light);
		w.nextTurn(board);
		assertEquals(WarriorDetachment.Status.NEED_MORE_POWER, w.getCurrentStatus());
		w.nextTurn(board);
		assertEquals(WarriorDetachment.Status.PREPARE, w.getCurrentStatus());
		w.nextTurn(board);
		assertEquals(WarriorDetachment.Status.PREPARE, w.getCurrentStatus());
		// One turn each for the two warriors before the next status check.
		board.act(first);
		board.act(light);
		w.nextTurn(board);
		// The scouting flag goes to the lighter warrior only.
		assertEquals(WarriorDetachment.Status.SCOUTING, w.getCurrentStatus());
		assertTrue(light.being_kind.getAttackFlag());
		assertFalse(first.being_kind.getAttackFlag());
		board.now = 1;
		w.nextTurn(board);
		assertEquals(WarriorDetachment.Status.SCOUTING, w.getCurrentStatus());
		board.now = 2;
		w.nextTurn(board);
		// At board turn 2 the detachment attacks and the other warrior gets the attack flag.
		assertEquals(WarriorDetachment.Status.ATTACKING, w.getCurrentStatus());
		assertTrue(first.being_kind.getAttackFlag());
		w.nextTurn(board);
		assertEquals(WarriorDetachment.Status.ATTACKING, w.getCurrentStatus());
		// A victory flag on one warrior makes the detachment WIN and clears that flag.
		first.being_kind.setVictoryFlag(true);
		w.nextTurn(board);
		assertEquals(WarriorDetachment.Status.WIN, w.getCurrentStatus());
		assertFalse(first.being_kind.getVictoryFlag());

		WarriorDetachment lost = new WarriorDetachment(target, field, board);
		lost.addNewWarrior(light);
		lost.nextTurn(board);
		// Emptied after a turn, the detachment ends as LOSE.
		lost.deleteWarrior(light);
		lost.nextTurn(board);
		assertEquals(WarriorDetachment.Status.LOSE, lost.getCurrentStatus());
	}

	// ---------------------------------- Field

	@Test
	void sourcesAreSortedIntoTiersByGrowthRateOnce() {
		Field f = new Field(10, 10);
		// Growth values on each side of the tier limits: 0.8 is golden, 0.79 and 0.06 are medium,
		// 0.059 is simple, and 0 is not a source.
		float[] growth = { 0.8f, 0.79f, 0.06f, 0.059f, 0f };
		List<PointInfo> cells = new ArrayList<>();
		for (int x = 0; x < growth.length; x++) {
			board.setFood(x, 0, 5, growth[x], 5);
			cells.add(board.cell(board.at(x, 0)));
		}
		f.analyzePoints(cells, first);
		// A second pass over the same cells must not add them to the lists twice.
		f.analyzePoints(cells, first);
		assertEquals(List.of(board.at(0, 0)), f.getGolden());
		assertTrue(f.isMedium(board.at(1, 0)) && f.isMedium(board.at(2, 0)));
		assertEquals(List.of(board.at(3, 0)), f.getSimpleSource());
		assertFalse(f.is_source[4][0]);
	}

	@Test
	void aGuardGoesToTheNearestSourceThatIsNeitherFullNorOccupied() {
		Field f = new Field(10, 10);
		board.setFood(2, 5, 5, 1f, 5);
		board.setFood(9, 5, 5, 1f, 5);
		// From (5,5), (2,5) is at distance 3 and (9,5) at 4 on the wrapped map, so (2,5) is
		// nearer.
		f.analyzePoints(List.of(board.cell(board.at(9, 5)), board.cell(board.at(2, 5))), first);
		f.setMaxGoldedGuard(1);
		// With one guard per source, each source is handed out once, and then there is none left.
		assertSame(board.at(2, 5), f.addGoldenGuard(board, first));
		assertSame(board.at(9, 5), f.addGoldenGuard(board, first));
		assertNull(f.addGoldenGuard(board, first));
		// Raising the limit to 2 does not reopen (2,5) once it is occupied.
		f.setMaxGoldedGuard(2);
		f.setOccupied(board.at(2, 5));
		assertSame(board.at(9, 5), f.addGoldenGuard(board, first));
	}

	@Test
	void eachFieldCountsItsOwnCellsOnceAndIsExploredPast95Percent() {
		Field f = new Field(10, 10);
		List<PointInfo> cells = new ArrayList<>();
		// 96 of the 100 cells.
		for (int i = 0; i < 96; i++)
			cells.add(board.cell(board.at(i / 10, i % 10)));
		// 95 cells passed twice still count as 95, which is not enough.
		f.analyzePoints(cells.subList(0, 95), first);
		f.analyzePoints(cells.subList(0, 95), first);
		assertFalse(f.enoughExplored());
		// 96 cells exceed 95 percent, and a new Field starts unexplored.
		f.analyzePoints(cells, first);
		assertTrue(f.enoughExplored());
		assertFalse(new Field(10, 10).enoughExplored());
	}

	@Test
	void theNearestUnexploredCellIsFoundAcrossTheLongerSideOfAMapThatIsNotSquare() {
		// Each row is width, height, then the one cell left unexplored. From (0,0), (5,20) on the
		// 10x30 map is at distance 10, and (15,0) on the 30x10 map is at distance 15.
		int[][] maps = { { 10, 30, 5, 20 }, { 30, 10, 15, 0 } };
		for (int[] m : maps) {
			// Building this host also resets Constants to its size.
			GameHost host = new GameHost(m[0], m[1]);
			Field f = new Field(m[0], m[1]);
			List<PointInfo> cells = new ArrayList<>();
			for (int x = 0; x < m[0]; x++)
				for (int y = 0; y < m[1]; y++)
					if (x != m[2] || y != m[3])
						cells.add(host.cell(host.createLocation(x, y)));
			f.analyzePoints(cells, first);
			assertSame(host.createLocation(m[2], m[3]), f.getNearestNoneExplored(host.createLocation(0, 0), host, first),
					m[0] + "x" + m[1]);
		}
	}
}
