// Stand-in for the game host: a plain local game on a small wrap-around map that drives one team
// through the Being interface alone. Not the real host; written from how the bot calls it.
package quametix.host;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import quametix.bi.Being;
import quametix.bi.BeingInterface;
import quametix.bi.BeingParams;
import quametix.bi.Constants;
import quametix.bi.Entity;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.Location;
import quametix.bi.PointInfo;
import quametix.bi.UserGameInfo;
import quametix.util.Util;

public class GameHost implements BeingInterface {
	/** Energy a team creature spends each turn, per unit of its mass. */
	static final float UPKEEP = 0.01f;
	/** Energy an attack takes from the victim, per unit of the attacker's mass. */
	static final float HIT = 0.1f;
	static final int REPORT_EVERY = 25;

	public class Creature {
		public final int id;
		public final Object owner;
		public final Being being;
		public final float M;
		public final float S;
		public float energy;
		public Cell cell;
		public boolean alive = true;

		Creature(int id, Object owner, Being being, float M, float S, float energy) {
			this.id = id;
			this.owner = owner;
			this.being = being;
			this.M = M;
			this.S = S;
			this.energy = energy;
		}
	}

	public class Cell implements PointInfo {
		final Location location;
		public float count;
		public float growth;
		public float max;
		final List<Creature> here = new ArrayList<>();

		Cell(Location location) {
			this.location = location;
		}

		public Location getLocation() {
			return location;
		}

		public float getCount(Being being) {
			return count;
		}

		public float getGrowthRate(Being being) {
			return growth;
		}

		public float getMaxCount(Being being) {
			return max;
		}

		public Integer[] getEntities(Being being, Predicate<Integer> filter) {
			return here.stream().map(c -> c.id).filter(id -> filter == null || filter.test(id)).toArray(Integer[]::new);
		}
	}

	public final int width;
	public final int height;
	final Cell[][] cells;
	/** Every creature of the game by id, the dead included. */
	public final List<Creature> creatures = new ArrayList<>();
	final Map<Entity, Creature> team = new IdentityHashMap<>();
	public final Object teamOwner = new Object();
	final Object foreignOwner = new Object();
	int turn = 0;
	public int births = 0;
	public int deaths = 0;
	public int kills = 0;

	public GameHost(int width, int height) {
		this.width = width;
		this.height = height;
		Constants.setSize(width, height);
		cells = new Cell[width][height];
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				cells[x][y] = new Cell(new Location(x, y));
	}

	/**
	 * The default map: 40x40, the team starts at (20,20). Sources in the three tiers the bot tells
	 * apart by growth rate, and passive foreigners on some golden and medium ones, lighter and
	 * heavier than the team's first creature.
	 */
	public GameHost() {
		this(40, 40);
		int[][] golden = { { 23, 22 }, { 12, 28 }, { 30, 10 }, { 8, 8 } };
		int[][] medium = { { 17, 19 }, { 26, 30 }, { 33, 24 }, { 14, 11 }, { 5, 20 }, { 22, 4 } };
		int[][] simple = { { 20, 25 }, { 28, 16 }, { 10, 34 }, { 36, 36 }, { 2, 2 }, { 30, 2 } };
		for (int[] p : golden)
			setFood(p[0], p[1], 20, 1.0f, 20);
		for (int[] p : medium)
			setFood(p[0], p[1], 10, 0.3f, 10);
		for (int[] p : simple)
			setFood(p[0], p[1], 5, 0.03f, 5);
		addForeigner(12, 28, 6);
		addForeigner(30, 10, 120);
		addForeigner(26, 30, 5);
		addForeigner(33, 24, 80);
	}

	public void setFood(int x, int y, float count, float growth, float max) {
		Cell c = cells[x][y];
		c.count = count;
		c.growth = growth;
		c.max = max;
	}

	/** A passive creature of another owner, with energy 10·mass: it neither moves, eats nor pays upkeep. */
	public Creature addForeigner(int x, int y, float mass) {
		return place(foreignOwner, null, cells[x][y], mass, 0, 10 * mass);
	}

	/** Starts a game: a new team instance, reinit, and its first birth at the centre. */
	public Being start(Class<? extends Being> teamClass, int maxTurns) throws ReflectiveOperationException {
		Being first = teamClass.getDeclaredConstructor().newInstance();
		first.reinit(new UserGameInfo("local", maxTurns));
		BeingParams params = first.getParams();
		born(first, cells[width / 2][height / 2], params, params.M);
		return first;
	}

	/** Puts a team creature on the map and sends it BEING_BORN with its params. */
	public Creature born(Being being, Cell cell, BeingParams params, float energy) {
		Creature c = place(teamOwner, being, cell, params.M, params.S, energy);
		team.put(being, c);
		births++;
		being.processEvent(this, new Event(EventKind.BEING_BORN, params));
		return c;
	}

	Creature place(Object owner, Being being, Cell cell, float M, float S, float energy) {
		Creature c = new Creature(creatures.size(), owner, being, M, S, energy);
		creatures.add(c);
		c.cell = cell;
		cell.here.add(c);
		return c;
	}

	/** One turn: each living team creature acts, then upkeep, deaths and regrowth. */
	public void playTurn() {
		for (Creature c : teamAlive())
			if (c.alive)
				apply(c, c.being.makeTurn(this));
		for (Creature c : teamAlive()) {
			c.energy -= UPKEEP * c.M;
			if (c.energy <= 0)
				die(c);
		}
		for (Cell[] column : cells)
			for (Cell cell : column)
				cell.count = Math.min(cell.max, cell.count + cell.growth);
		turn++;
	}

	public List<Creature> teamAlive() {
		return creatures.stream().filter(c -> c.alive && c.being != null).toList();
	}

	/** Carries out an action; one that the rules refuse does nothing. */
	protected void apply(Creature c, Event action) {
		if (action == null)
			return;
		switch (action.kind()) {
		case ACTION_MOVE_TO:
			Location to = (Location) action.param();
			if (distance(c.cell.location, to) <= c.S)
				move(c, cell(to));
			break;
		case ACTION_EAT:
			float eaten = Math.min(((Number) action.param()).floatValue(), c.cell.count);
			c.cell.count -= eaten;
			c.energy += eaten;
			break;
		case ACTION_BORN:
			float given = c.energy / 2;
			c.energy -= given;
			try {
				born(c.being.getClass().getDeclaredConstructor().newInstance(), c.cell, (BeingParams) action.param(), given);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			break;
		case ACTION_ATTACK:
		case ACTION_MOVE_ATTACK:
			Creature victim = creatures.get((Integer) action.param());
			if (!victim.alive)
				break;
			if (action.kind() == EventKind.ACTION_MOVE_ATTACK && distance(c.cell.location, victim.cell.location) <= c.S)
				move(c, victim.cell);
			if (victim.cell != c.cell)
				break;
			victim.energy -= HIT * c.M;
			if (victim.energy <= 0) {
				if (victim.being == null)
					kills++;
				die(victim);
			}
			break;
		default:
			break;
		}
	}

	void move(Creature c, Cell to) {
		c.cell.here.remove(c);
		c.cell = to;
		to.here.add(c);
	}

	/** A team creature hears BEING_DEAD while it still stands on its cell, then leaves the map. */
	void die(Creature c) {
		if (c.being != null) {
			deaths++;
			c.being.processEvent(this, new Event(EventKind.BEING_DEAD, null));
			team.remove(c.being);
		}
		c.alive = false;
		c.cell.here.remove(c);
	}

	public Cell cell(Location loc) {
		return cells[loc.getX()][loc.getY()];
	}

	Creature of(Entity entity) {
		return team.get(entity);
	}

	public Cell getPointInfo(Being being) {
		return of(being).cell;
	}

	public List<PointInfo> getNeighbourInfo(Being being) {
		Location at = of(being).cell.location;
		List<PointInfo> around = new ArrayList<>();
		for (int dx = -1; dx <= 1; dx++)
			for (int dy = -1; dy <= 1; dy++)
				if (dx != 0 || dy != 0)
					around.add(cell(createLocation(at.getX() + dx, at.getY() + dy)));
		return around;
	}

	public float getEnergy(Being being) {
		return of(being).energy;
	}

	public float getMass(Being being, int id) {
		return creatures.get(id).M;
	}

	public Object getOwner(Being being, Integer id) {
		return creatures.get(id).owner;
	}

	public int getId(Being being) {
		return of(being).id;
	}

	public Location getLocation(Entity entity) {
		return of(entity).cell.location;
	}

	public float distance(Location a, Location b) {
		int dx = Math.abs(a.getX() - b.getX());
		int dy = Math.abs(a.getY() - b.getY());
		return Math.max(Math.min(dx, width - dx), Math.min(dy, height - dy));
	}

	public Location createLocation(int x, int y) {
		return cells[Math.floorMod(x, width)][Math.floorMod(y, height)].location;
	}

	public List<Location> getReachableLocations(Being being) {
		Creature c = of(being);
		int s = (int) c.S;
		List<Location> reach = new ArrayList<>();
		for (int dx = -s; dx <= s; dx++)
			for (int dy = -s; dy <= s; dy++)
				reach.add(createLocation(c.cell.location.getX() + dx, c.cell.location.getY() + dy));
		return reach;
	}

	public int getTurnsCount() {
		return turn;
	}

	public void log(Being being, String text) {
		System.out.println("[" + of(being).id + "] " + text);
	}

	public String report() {
		List<Creature> alive = teamAlive();
		double mass = alive.stream().mapToDouble(c -> c.M).sum();
		long foreigners = creatures.stream().filter(c -> c.alive && c.being == null).count();
		return String.format("turn %d: team %d, mass %.1f, foreigners %d, births %d, deaths %d, kills %d", turn,
				alive.size(), mass, foreigners, births, deaths, kills);
	}

	/** Arguments: the team class (Yeti_2 by default), the number of turns (300), the games in a row (1). */
	public static void main(String[] args) throws ReflectiveOperationException {
		String name = args.length > 0 ? args[0] : "Yeti_2";
		int turns = args.length > 1 ? Integer.parseInt(args[1]) : 300;
		int games = args.length > 2 ? Integer.parseInt(args[2]) : 1;
		Class<? extends Being> teamClass = Class
				.forName(name.contains(".") ? name : "quametix.beings.Yeties." + name).asSubclass(Being.class);
		for (int game = 1; game <= games; game++) {
			System.out.println("=== game " + game + " of " + games + ": " + teamClass.getSimpleName() + ", " + turns + " turns");
			Util.seed(game);
			GameHost host = new GameHost();
			host.start(teamClass, turns);
			while (host.turn < turns && !host.teamAlive().isEmpty()) {
				host.playTurn();
				if (host.turn % REPORT_EVERY == 0)
					System.out.println(host.report());
			}
			System.out.println("=== game " + game + " over: " + host.report());
		}
	}
}
