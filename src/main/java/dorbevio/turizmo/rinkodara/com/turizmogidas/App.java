/*
 * Application subclass holding process-wide state: a static reference to itself set in onCreate,
 * the signed-in User, and a lazily built database helper and repositories. Each getter creates its
 * object on the first call and returns that same object afterwards. getLockablePoisRepo also
 * builds the routes repo it depends on and fills the POI repo once from RouteDao's routes.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import android.app.Application;
import android.content.Context;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.LockablePoisRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedGamesRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedRoutesRepo;

public class App extends Application {
    /**
     * Null until onCreate runs.
     */
    private static App instance;

    /**
     * The signed-in player. Without a sign-in the id stays -1 and the session empty.
     */
    public static final User user = new User();

    private DbHelper dbHelper;
    private UnlockedRoutesRepo unlockedRoutesRepo;
    private UnlockedGamesRepo unlockedGamesRepo;
    private LockablePoisRepo lockablePoisRepo;

    public static class User {
        public int userId = -1;
        public String sessionId = "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Needs onCreate to have run; before that, instance is null and this call throws.
        return instance.getApplicationContext();
    }

    public synchronized DbHelper getDbHelper() {
        // Created under the App's lock, so concurrent first calls share one helper.
        if (dbHelper == null) {
            dbHelper = new DbHelper(this);
        }
        return dbHelper;
    }

    public UnlockedRoutesRepo getUnlockedRoutesRepo() {
        if (unlockedRoutesRepo == null) {
            unlockedRoutesRepo = new UnlockedRoutesRepo(this);
        }
        return unlockedRoutesRepo;
    }

    public UnlockedGamesRepo getUnlockedGamesRepo() {
        if (unlockedGamesRepo == null) {
            unlockedGamesRepo = new UnlockedGamesRepo(this);
        }
        return unlockedGamesRepo;
    }

    /**
     * Built on first use from the routes in the app's database.
     */
    public LockablePoisRepo getLockablePoisRepo() {
        if (lockablePoisRepo == null) {
            lockablePoisRepo = new LockablePoisRepo(getUnlockedRoutesRepo());
            // Filled only when the repo is first built; later calls return it without reading
            // routes again.
            lockablePoisRepo.updatePoisReferencedByRoutes(new RouteDao().getAll());
        }
        return lockablePoisRepo;
    }
}
