/*
 * Plays one 300-turn game on the default 40x40 host once for the whole class and records what
 * happens, then checks each job against those records. play wraps the host's apply so that every
 * action a team creature asks for is logged with its role and cell before it is carried out. After
 * every turn it calls observe, which notes the planner's stage, the tasks held when the initial
 * explorers reach the arrow count, whether any guardian stood on its source, and how each
 * detachment ended. The tests read these static records and the host's final state. Two of them
 * also start games of their own.
 */
package quametix.beings.Yeties;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import quametix.bi.BeingParams;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.Location;
import quametix.host.GameHost;
import quametix.util.Util;

/**
 * The jobs, seen in one default game of 300 turns played through the stand-in host as its main
 * plays it.
 */
class JobsTest {
	/** An action a creature asked for, with its role and where it stood when it asked. */
	record Act(BeingKind kind, BeingKind.CurrentType role, GameHost.Creature actor, Location at, Event action) {
	}

	/**
	 * The recorded game's host; its creatures list keeps dead creatures, and the death and attack
	 * tests depend on that.
	 */
	static GameHost host;
	static Yeti_2 first;
	static Consciousness razum;
	static Field field;
	static List<Yeti_2> population;
	/**
	 * Every action in the order the host applied it, null actions included; acts(...) filters
	 * those out.
	 */
	static final List<Act> acts = new ArrayList<>();
	/**
	 * Keyed by turn index t, holding the stage after the playTurn during which getTurnsCount
	 * returned t.
	 */
	static final Map<Integer, Consciousness.Stage> stageAfterTurn = new HashMap<>();
	/**
	 * Stays null until the first turn after which total_initial_explorers equals ARROWS; it is
	 * then filled once and never updated.
	 */
	static Map<Task, Integer> arrowsHeld;
	/**
	 * Latches true once any guardian has stood on its source after some turn.
	 */
	static boolean guardianOnItsSource;
	static final List<WarriorDetachment> detachments = new ArrayList<>();
	/**
	 * Filled only for detachments that have left razum.detachments; the value is whether none of
	 * their warriors still held the WARRIOR role on the first turn they were seen gone.
	 */
	static final Map<WarriorDetachment, Boolean> endedWithNewRoles = new HashMap<>();
	static String output;

	@BeforeAll
	static void play() throws Exception {
		// Tees standard output: every byte written goes to printed, for the log assertions, and to
		// the real console, while the base null stream receives nothing.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(OutputStream.nullOutputStream()) {
			@Override
			public void write(byte[] buf, int off, int len) {
				printed.write(buf, off, len);
				console.write(buf, off, len);
			}
		});
		// The finally restores the console even if the game throws, so later tests print normally.
		try {
			Util.seed(1);
			host = new GameHost() {
				// Records the role and cell before super.apply runs, because a move changes the
				// actor's cell and a birth sends BEING_BORN to a new creature. The cast holds
				// because playTurn only applies actions of team creatures.
				@Override
				protected void apply(Creature c, Event action) {
					Yeti_2 y = (Yeti_2) c.being;
					acts.add(new Act(y.being_kind, y.being_kind.getCurrent(), c, getLocation(y), action));
					super.apply(c, action);
				}
			};
			// Creates the team's first creature at (20,20) through reinit and the first birth.
			first = (Yeti_2) host.start(Yeti_2.class, 300);
			// The planner, field and population are read only after start has created the team.
			razum = Yeti_2.razum;
			field = Consciousness.field;
			population = Yeti_2.population;
			// Unlike main, the loop does not stop early if the team dies out.
			for (int turn = 0; turn < 300; turn++) {
				host.playTurn();
				// Observed after playTurn, so turn 0 holds the state after the first turn.
				observe(turn);
			}
		} finally {
			System.setOut(console);
		}
		output = printed.toString();
	}

	static void observe(int turn) {
		stageAfterTurn.put(turn, razum.stage);
		// merge counts explorers per task, so a task held twice shows 2, which the arrow test
		// rejects.
		if (arrowsHeld == null && razum.total_initial_explorers == razum.ARROWS) {
			arrowsHeld = new HashMap<>();
			for (Yeti_2 y : population)
				if (y.being_kind.getCurrent() == BeingKind.CurrentType.EXPLORER && y.getTask() != null)
					arrowsHeld.merge(y.getTask(), 1, Integer::sum);
		}
		// The == compares identity. This works because the host hands out one Location object per
		// cell.
		for (Yeti_2 y : population)
			if (y.being_kind.getCurrent() == BeingKind.CurrentType.GUARDIAN
					&& host.getLocation(y) == y.being_kind.getGuardObject())
				guardianOnItsSource = true;
		// Endings are checked before new detachments are added, so a detachment that forms and
		// disappears within one turn is never recorded.
		for (WarriorDetachment w : detachments)
			if (!razum.detachments.contains(w) && !endedWithNewRoles.containsKey(w))
				endedWithNewRoles.put(w, w.getWarriorList().stream()
						.allMatch(y -> y.being_kind.getCurrent() != BeingKind.CurrentType.WARRIOR));
		for (WarriorDetachment w : razum.detachments)
			if (!detachments.contains(w))
				detachments.add(w);
	}

	/**
	 * Filters by the role a creature had when it asked, not its current role.
	 */
	static List<Act> acts(BeingKind.CurrentType role, EventKind kind) {
		return acts.stream().filter(a -> a.role == role && a.action != null && a.action.kind() == kind).toList();
	}

	/**
	 * This test starts a second host mid-class. The other tests read the references copied in
	 * play, not the team's statics.
	 */
	@Test
	void teamEntersWithItsParamsThroughReinitAndTheFirstBirth() throws Exception {
		assertEquals(10f, first.M);
		assertEquals(3f, first.S);

		GameHost other = new GameHost();
		Yeti_2 yeti = (Yeti_2) other.start(Yeti_3.class, 300);
		assertEquals(12f, yeti.M);
		assertEquals(3f, yeti.S);
		assertEquals(1, other.births);
		// teamOwner is one object per host, shared by every creature of its team.
		assertSame(other.teamOwner, Yeti_2.bossHandle);
		assertEquals(List.of(yeti), Yeti_2.population);
		assertEquals(BeingKind.CurrentType.EXPLORER, yeti.being_kind.getCurrent());
	}

	@Test
	void newbornsTakeTheSixteenArrowsOnceEachThenGuardSources() {
		assertNotNull(arrowsHeld);
		// Exactly ARROWS distinct tasks, each drawn from initial_tasks and each held by one
		// explorer.
		assertEquals(razum.ARROWS, arrowsHeld.size());
		assertTrue(razum.initial_tasks.containsAll(arrowsHeld.keySet()));
		assertTrue(arrowsHeld.values().stream().allMatch(n -> n == 1), arrowsHeld.values().toString());
		List<Yeti_2> guardians = population.stream()
				.filter(y -> y.being_kind.getCurrent() == BeingKind.CurrentType.GUARDIAN).toList();
		assertFalse(guardians.isEmpty());
		for (Yeti_2 g : guardians) {
			Location source = g.being_kind.getGuardObject();
			assertTrue(field.is_source[source.getX()][source.getY()]);
		}
	}

	@Test
	void explorersEatDivideMoveAndAttackLighterForeigners() {
		BeingKind.CurrentType explorer = BeingKind.CurrentType.EXPLORER;
		assertFalse(acts(explorer, EventKind.ACTION_EAT).isEmpty());
		assertFalse(acts(explorer, EventKind.ACTION_MOVE_TO).isEmpty());
		List<Act> births = acts(explorer, EventKind.ACTION_BORN);
		assertFalse(births.isEmpty());
		for (Act a : births)
			assertEquals(Math.max(0.8f * a.actor.M, 0.1f), ((BeingParams) a.action.param()).M, 1e-4f);
		List<Act> attacks = acts(explorer, EventKind.ACTION_ATTACK);
		// Each attack targets a foreigner; a null being marks one, and ids index creatures because
		// place uses the list size as the id.
		for (Act a : attacks)
			assertNull(host.creatures.get((Integer) a.action.param()).being);
		// On the default map, the foreigners of 6 at (12,28) and of 5 at (26,30) are lighter than
		// the first creature's 10.
		assertTrue(attacks.stream().anyMatch(a -> host.creatures.get((Integer) a.action.param()).M < a.actor.M));
	}

	@Test
	void guardiansMoveToTheirSourceGuardEatDivideThereAndFight() {
		BeingKind.CurrentType guardian = BeingKind.CurrentType.GUARDIAN;
		assertFalse(acts(guardian, EventKind.ACTION_MOVE_TO).isEmpty());
		assertFalse(acts(guardian, EventKind.ACTION_EAT).isEmpty());
		assertFalse(acts(guardian, EventKind.ACTION_ATTACK).isEmpty());
		assertTrue(guardianOnItsSource);
		List<Act> atSource = acts(guardian, EventKind.ACTION_BORN).stream()
				.filter(a -> a.at == a.kind.getGuardObject()).toList();
		assertFalse(atSource.isEmpty());
		for (Act a : atSource)
			assertEquals(Math.min(1.2f * a.actor.M, 1000f), ((BeingParams) a.action.param()).M, 1e-3f);
	}

	@Test
	void aDetachmentFormsAttacksWinsAndItsWarriorsGetNewRoles() {
		assertFalse(detachments.isEmpty());
		assertFalse(acts(BeingKind.CurrentType.WARRIOR, EventKind.ACTION_MOVE_ATTACK).isEmpty());
		// Requires at least one detachment that won with warriors left and whose warriors all had
		// other roles by the time it ended.
		assertTrue(detachments.stream().anyMatch(w -> w.getCurrentStatus() == WarriorDetachment.Status.WIN
				&& !w.getWarriorList().isEmpty() && endedWithNewRoles.get(w)));
		assertTrue(output.contains("War finished. We win"));
	}

	@Test
	void aDeadCreatureLeavesItsRoleAndTheTeam() {
		// Dead team creatures stay in creatures with alive false; the non-null being leaves
		// foreigners out.
		List<Yeti_2> dead = host.creatures.stream().filter(c -> !c.alive && c.being != null)
				.map(c -> (Yeti_2) c.being).toList();
		// deaths counts only team creatures, because die increments it only when being is
		// non-null.
		assertEquals(host.deaths, dead.size());
		assertTrue(host.deaths > 0);
		for (Yeti_2 y : dead) {
			assertFalse(population.contains(y));
			assertFalse(razum.initial_explorers.contains(y));
			for (WarriorDetachment w : razum.detachments)
				assertFalse(w.isMyWarrior(y));
		}
		assertEquals(host.teamAlive().size(), population.size());
	}

	@Test
	void thePlannerFindsSourcesByTierAndSwitchesStages() {
		// The planner leaves STAGE_0 during the turn whose count is 51 and ends in STAGE_2.
		assertEquals(Consciousness.Stage.STAGE_0, stageAfterTurn.get(50));
		assertNotEquals(Consciousness.Stage.STAGE_0, stageAfterTurn.get(51));
		assertEquals(Consciousness.Stage.STAGE_2, stageAfterTurn.get(299));
		int one = output.indexOf(" Switch to STAGE_1");
		assertTrue(one > 0 && output.indexOf(" Switch to STAGE_2") > one);
		// The default map has four golden sources.
		assertEquals(4, field.getGolden().size());
		for (int x = 0; x < host.width; x++)
			for (int y = 0; y < host.height; y++)
				if (field.is_explored[x][y]) {
					float growth = host.cell(host.createLocation(x, y)).growth;
					// Tiers by growth: 0.8 and above is golden, 0.06 up to 0.8 is medium, and
					// above 0 up to 0.06 is simple. The default map uses 1.0, 0.3 and 0.03.
					assertEquals(growth >= 0.8f, field.is_golden[x][y]);
					assertEquals(growth >= 0.06f && growth < 0.8f, field.is_medium[x][y]);
					assertEquals(growth > 0 && growth < 0.06f, field.is_simple[x][y]);
				}
	}

	@Test
	void aSecondGameInTheSameProcessStartsAfresh() throws Exception {
		// This check is only meaningful if the first game did explore enough.
		assertTrue(field.enoughExplored());
		Util.seed(2);
		GameHost second = new GameHost();
		second.start(Yeti_2.class, 300);
		second.playTurn();
		assertNotNull(Yeti_2.razum.operations);
		// After a new start, the field the team reaches through Consciousness is not yet explored.
		assertFalse(Consciousness.field.enoughExplored());
		// Playing to turn 300 checks that the second game runs to the end without throwing.
		while (second.getTurnsCount() < 300)
			second.playTurn();
	}
}
