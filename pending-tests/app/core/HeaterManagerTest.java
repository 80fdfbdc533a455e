package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/** The auxiliary heater (job 25): sign in to the heater cloud, set a departure program, read it back. */
@RunWith(RobolectricTestRunner.class)
// The app's own Application class is still in the holding folder.
@Config(application = Application.class)
public class HeaterManagerTest {

    static final class Recorder implements HeaterListener {
        final List<String> calls = new ArrayList<>();
        ApiResponse<ScheduleResponse> schedule;
        @Override public void onCallFailure(String carId, HeaterCommand command, Throwable throwable) { calls.add("failed " + command); }
        @Override public void onLoginReady(ApiResponse<ResponseBody> response) { calls.add("login " + response.code()); }
        @Override public void onGetCarsReady(ApiResponse<ItemListWrapper> response) { calls.add("cars " + response.code()); }
        @Override public void onGetStatusReady(String carId, ApiResponse<ResponseBody> response) { calls.add("status " + response.code()); }
        @Override public void onProgramHeaterReady(String carId, ApiResponse<ResponseBody> response) { calls.add("program " + response.code()); }
        @Override public void onCancelProgramReady(String carId, ApiResponse<ResponseBody> response) { calls.add("cancel " + response.code()); }
        @Override public void onStartHeaterReady(String carId, ApiResponse<ResponseBody> response) { calls.add("start " + response.code()); }
        @Override public void onGetLastScheduleReady(String carId, ApiResponse<ScheduleResponse> response) {
            schedule = response;
            calls.add("schedule " + response.code());
        }
        @Override public void onGetLastMessagesReady(String carId, ApiResponse<ItemList> response) { calls.add("messages " + response.code()); }
    }

    private static void awaitCalls(Recorder recorder, int count) throws InterruptedException {
        for (int i = 0; i < 500 && recorder.calls.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void programSetThroughTheManagerIsWhatTheCloudReturns() throws Exception {
        ClimateSettings heater = HeaterManager.getInstance(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        heater.addListener(recorder);

        heater.login("driver@example.com", "secret");
        awaitCalls(recorder, 1);
        String carId = HeaterCloudStandIn.get().addCar("driver@example.com", "Golf", "1");
        heater.programHeaterAsync(carId, 20, "07:30", 30);
        awaitCalls(recorder, 2);
        heater.getLastScheduleAsync(carId);
        awaitCalls(recorder, 3);

        assertEquals("[login 200, program 200, schedule 200]", recorder.calls.toString());
        assertEquals("07:30", recorder.schedule.body().getSlot().getTimeLabel());
        assertEquals(20, recorder.schedule.body().getSlot().getComfortLevel());
        assertTrue(heater.getSelectedCarId().equals(carId));
    }
}
