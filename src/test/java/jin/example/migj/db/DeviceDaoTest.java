/*
 * Exercises DeviceDao on the application's database: rows inserted under two keys are found by
 * key, updating one key's row leaves the other key untouched, and deleteTable empties both.
 */
package jin.example.migj.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jin.example.migj.entty.DeviceEntty;

@RunWith(RobolectricTestRunner.class)
public class DeviceDaoTest {

    @Test
    public void insertUpdateFindAndDelete() {
        DeviceDao dao = new DeviceDao(RuntimeEnvironment.getApplication());
        assertTrue(dao.open());
        dao.insertInfo("home", "AA:BB", "1", "lamp");
        dao.insertInfo("office", "CC:DD", "2", "bed");
        List<DeviceEntty> home = dao.find("home");
        assertEquals(1, home.size());
        // getTypeId returns the fourth argument given to insertInfo, "lamp" here.
        assertEquals("lamp", home.get(0).getTypeId());

        // The key comes last in updateInfo, so only the home row changes while the office row
        // keeps "bed"; an unknown key such as garage finds nothing.
        dao.updateInfo("EE:FF", "3", "conditioner", "home");
        assertEquals("conditioner", dao.find("home").get(0).getTypeId());
        assertEquals("bed", dao.find("office").get(0).getTypeId());
        assertTrue(dao.find("garage").isEmpty());

        dao.deleteTable();
        assertTrue(dao.find("home").isEmpty());
        assertTrue(dao.find("office").isEmpty());
        dao.close();
    }
}
