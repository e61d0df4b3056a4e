/*
 * Exercises the physics on its own: a PhysicsWorld with gravity (0, 800) steps bodies added
 * through small helpers, while ContactSolver, PoolNode, Grid and Segment are also called directly.
 * Results are checked, within tolerances, against positions worked out from the shapes' sizes.
 * setUp reinitialises the object pools before each test.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import main.ObjectList;
import main.ObjectPool;

/**
 * The physics as GameCanvas builds it: a PhysicsWorld with gravity, objects as bodies and lines as
 * static segment bodies that sit at their start.
 */
public class PhysicsTest
{
	PhysicsWorld world;

	@Before
	public void setUp()
	{
		ObjectPool.initPools();
		world = new PhysicsWorld(new PoolPoint(0.0f, 800.0f), 4, new Grid(40));
	}

	Body line(float x1, float y1, float x2, float y2)
	{
		// The segment runs from the origin to the end's offset and the body sits at the start, so
		// a line from (20, 200) to (220, 200) is a segment to (200, 0) placed at (20, 200).
		Body line = new StaticBody(new Segment(new PoolPoint(0, 0), new PoolPoint(x2 - x1, y2 - y1)), x1, y1);
		world.addBody(line);
		return line;
	}

	Body add(Body body)
	{
		world.addBody(body);
		return body;
	}

	void steps(int count)
	{
		for (int i = 0; i < count; i++)
			world.step();
	}

	@Test
	public void aBallDroppedOnALineComesToRestOnIt()
	{
		line(20, 200, 220, 200);
		Body ball = add(new Body(new CircleShape(10), 10, 100, 150));
		steps(300);
		// A radius 10 ball resting on the line at y 200 has its centre at 200 - 10 = 190.
		assertEquals(190.0f, ball.getPosition().y, 1.0f);
		assertEquals(100.0f, ball.getPosition().x, 0.5f);
		assertEquals(0.0f, ball.getVelocity().y, 2.0f);
	}

	@Test
	public void aBoxDroppedOnALineComesToRestOnItFlat()
	{
		line(20, 200, 220, 200);
		Body box = add(new Body(new BoxShape(30, 20), 10, 100, 150));
		steps(300);
		assertEquals(190.0f, box.getPosition().y, 1.0f);
		assertEquals(0.0f, box.getAngle(), 0.02f);
		assertEquals(0.0f, box.getVelocity().y, 2.0f);
	}

	@Test
	public void aBoxOnASlopeStaysAlignedWithIt()
	{
		// Seen from below, the line's side is the other one, and its normal is turned round.
		line(220, 220, 20, 200);
		Body box = add(new Body(new BoxShape(30, 20), 10, 120, 180));
		steps(300);
		// The line drops 20 over 200 from right to left, so the box settles at atan2(20, 200),
		// about 0.0997 rad; at x 120 the line is at y 210, and the centre sits about 10 above it.
		assertEquals(Math.atan2(20, 200), box.getAngle(), 0.03f);
		assertEquals(200.0f, box.getPosition().y, 3.0f);
	}

	@Test
	public void aBoxLandingAcrossTheEndOfALineIsNotThrownUp()
	{
		line(20, 200, 100, 200);
		Body box = add(new Body(new BoxShape(30, 30), 10, 100, 150));
		box.rotateBy(0.5f);
		for (int i = 0; i < 200; i++)
		{
			world.step();
			assertFalse(Float.isNaN(box.getPosition().x) || Float.isNaN(box.getPosition().y));
			// The end of the line never throws it up past where it started.
			assertTrue(box.getPosition().y > 140.0f);
		}
	}

	@Test
	public void aRopeHoldsAnObjectAndCuttingItLetsItFall()
	{
		Body ball = add(new Body(new CircleShape(10), 10, 100, 100));
		RopeJoint rope = new RopeJoint(ball, 100, 50);
		world.addJoint(rope);
		steps(120);
		assertEquals(50.0f, ball.getPosition().distance(rope.anchor), 1.0f);
		world.removeJoint(rope);
		steps(120);
		assertTrue(ball.getPosition().y > 320.0f);
	}

	@Test
	public void aCutLineLetsItsObjectFallAndLeavesNoContact()
	{
		Body line = line(20, 200, 220, 200);
		Body ball = add(new Body(new CircleShape(10), 10, 100, 150));
		steps(100);
		assertEquals(1, world.contacts.size());
		// Removing the line drops its contact at once, before any further step, and the ball then
		// falls freely.
		world.removeBody(line);
		assertEquals(0, world.contacts.size());
		steps(100);
		assertTrue(ball.getPosition().y > 320.0f);
	}

	@Test
	public void aBallPastTheEndOfALineFallsBesideIt()
	{
		line(20, 200, 100, 200);
		// The ball's edge at 112 - 10 = 102 lies past the line's end at 100, so nothing holds it
		// up.
		Body ball = add(new Body(new CircleShape(10), 10, 112, 150));
		steps(100);
		assertTrue(ball.getPosition().y > 320.0f);
	}

	@Test
	public void contactNormalsPointFromTheFirstBodyToTheSecond()
	{
		Body line = new StaticBody(new Segment(new PoolPoint(0, 0), new PoolPoint(100, 0)), 0, 100);
		Body ball = new Body(new CircleShape(10), 1, 50, 95);
		Contact[] contacts = { new Contact(), new Contact() };
		assertEquals(1, ContactSolver.collide(contacts, line, ball));
		assertEquals(-1.0f, contacts[0].normal.y, 0.001f);
		// The ball's centre is 5 above the line and its radius is 10, so it overlaps by 5: the
		// separation is -5, and the normal points from the line up to the ball, y -1.
		assertEquals(-5.0f, contacts[0].separation, 0.001f);
		assertEquals(1, ContactSolver.collide(contacts, ball, line));
		assertEquals(1.0f, contacts[0].normal.y, 0.001f);
	}

	@Test
	public void onlyALineAgainstABallOrABoxMakesContacts()
	{
		Body ball = new Body(new CircleShape(10), 1, 50, 50);
		Body box = new Body(new BoxShape(20, 20), 1, 55, 50);
		Body line = new StaticBody(new Segment(new PoolPoint(0, 0), new PoolPoint(100, 0)), 0, 50);
		Body other = new StaticBody(new Segment(new PoolPoint(0, -10), new PoolPoint(0, 10)), 50, 50);
		Contact[] contacts = { new Contact(), new Contact() };
		assertEquals(0, ContactSolver.collide(contacts, ball, box));
		assertEquals(0, ContactSolver.collide(contacts, line, other));
		assertEquals(2, ContactSolver.collide(contacts, line, box));
	}

	@Test
	public void eachCornerOfABoxHangingOnALineFromBelowIsAContactOfItsOwn()
	{
		Body line = new StaticBody(new Segment(new PoolPoint(0, 0), new PoolPoint(100, 0)), 0, 100);
		Contact[] contacts = { new Contact(), new Contact() };
		// The box spans y 95 to 115, so its two top corners at 95 lie past the line at 100, and
		// each gets a distinct id.
		assertEquals(2, ContactSolver.collide(contacts, line, new Body(new BoxShape(20, 20), 1, 50, 105)));
		assertNotEquals(contacts[0].id, contacts[1].id);
	}

	@Test
	public void aPairIsOneArbiterWhicheverBodyComesFirst()
	{
		Body line;
		Body ball;
		// New bodies are made until the ball's hash is not above the line's, so the two nodes are
		// built with the bodies in opposite hash order.
		do
		{
			line = new StaticBody(new Segment(new PoolPoint(0, 0), new PoolPoint(100, 0)), 0, 100);
			ball = new Body(new CircleShape(10), 1, 50, 95);
		}
		while (ball.hashCode() > line.hashCode());
		assertEquals(new PoolNode(ball, line), new PoolNode(line, ball));
	}

	@Test
	public void theGridNamesEachMeetingPairOnceAndNoPairOfStillBodies()
	{
		BodyList bodies = new BodyList();
		Body longLine = new StaticBody(new Segment(new PoolPoint(0, 0), new PoolPoint(200, 0)), 0, 100);
		Body box = new Body(new BoxShape(100, 30), 1, 100, 100);
		bodies.add(longLine);
		bodies.add(new StaticBody(new Segment(new PoolPoint(0, -50), new PoolPoint(0, 50)), 100, 100));
		bodies.add(box);
		bodies.add(new Body(new CircleShape(5), 1, 300, 300));
		ObjectList pairs = new Grid(40).findPairs(bodies);
		// The four entries are two pairs stored flat, with the box second in each, one pair for
		// each line; the two crossing static lines give none, and the far circle meets nothing.
		assertEquals(4, pairs.size());
		assertSame(box, pairs.get(1));
		assertSame(box, pairs.get(3));
	}

	@Test
	public void theLineOfASegmentCrossesOthersAlsoPastItsEndsAndParallelOnesNever()
	{
		Segment a = new Segment(new PoolPoint(0, 0), new PoolPoint(10, 10));
		PoolPoint crossing = a.intersect(new Segment(new PoolPoint(0, 10), new PoolPoint(10, 0)));
		assertEquals(5.0f, crossing.x, 0.001f);
		assertEquals(5.0f, crossing.y, 0.001f);
		crossing = a.intersect(new Segment(new PoolPoint(30, 20), new PoolPoint(20, 30)));
		assertEquals(25.0f, crossing.y, 0.001f);
		// This line meets a's at (10, 10) but stops at x 11, and gives null. The previous crossing
		// at 25 lies past a's end yet on the other segment, so a may be extended but the argument
		// may not.
		assertNull(a.intersect(new Segment(new PoolPoint(20, 0), new PoolPoint(11, 9))));
		assertNull(a.intersect(new Segment(new PoolPoint(1, 0), new PoolPoint(11, 10))));
		PoolPoint nearest = new PoolPoint();
		a.intersect(new PoolPoint(20, 30), nearest);
		// The point (20, 30) is nearest to a's line at (25, 25), past its end, and the x checked
		// is that of the end, 10.
		assertEquals(10.0f, nearest.x, 0.001f);
	}

	@Test
	public void steppingGivesThePooledPointsBack()
	{
		line(20, 200, 220, 200);
		add(new Body(new BoxShape(30, 20), 10, 100, 150));
		add(new Body(new CircleShape(10), 10, 150, 150));
		steps(500);
		// A point from an exhausted pool is made outside the chain and has no neighbours.
		assertNotNull(ObjectPool.obtainPoint(1, 2).next);
	}
}
