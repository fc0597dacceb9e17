import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** One MIDlet serves every test; quitting it comes last */
@RunWith(Suite.class)
@Suite.SuiteClasses({ MenuTest.class, PlayTest.class, CombatTest.class, ItemsTest.class, SaveTest.class,
		BossTest.class, QuitTest.class })
public class AllTests {
}
