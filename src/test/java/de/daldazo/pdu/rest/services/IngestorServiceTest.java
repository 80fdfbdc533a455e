package de.daldazo.pdu.rest.services;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Collections;

import app.core.BackendStandInServer;
import app.core.CarData;
import app.core.CarDataItem;
import app.core.DataObjectConverter;
import app.core.PduJobScheduler;
import app.core.PduManager;
import app.core.StandInSignIn;
import de.daldazo.avacar.AvaCarApp;

/**
 * Warning-light data sharing (job 23): with the consent given, car data that a collection delivers
 * is stored, the ingestor job is scheduled, and its upload reaches the car-data service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IngestorServiceTest {

    private static final String VIN = "WVWZZZAUZGW000001";

    @After
    public void stopServer() {
        StandInSignIn.stop();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    @Test
    public void collectedCarDataReachesTheCarDataServiceWithConsent() throws Exception {
        trustStandIn();
        // the driver grants the warning-light consent at sign-in
        StandInSignIn.signIn("driver@example.com", "openid profile address email phone warning_lights");
        assertTrue(DataObjectConverter.hasConsent());

        // a data collection hands its results to the PDU manager's receiver
        Field receiverField = PduManager.class.getDeclaredField("carDataReceiver");
        receiverField.setAccessible(true);
        Object receiver = receiverField.get(PduManager.instance);
        CarData data = new CarData(VIN, Collections.singletonList(
                new CarDataItem("17", java.util.Arrays.asList(1, 2), "job-1", 1_700_000_000_000L)), 7, false);
        receiver.getClass().getMethod("receive", CarData.class).invoke(receiver, data);

        JobScheduler jobs = (JobScheduler) AvaCarApp.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(PduJobScheduler.INGESTOR_JOB_ID));
        // the ingestor job's work
        assertTrue(IngestorService.Companion.uploadPending());
        HttpURLConnection received = (HttpURLConnection) new URL(
                BackendStandInServer.startHttps().getUrl() + "vcf/vehicles/" + VIN + "/cardata").openConnection();
        String sent = new String(received.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("\"jobId\":\"job-1\""));
    }

    /** The car-data client uses the platform's trust store: let it trust the stand-in's certificate. */
    private static void trustStandIn() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("standin", CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(BackendStandInServer.getCertificatePem().getBytes(StandardCharsets.UTF_8))));
        File file = File.createTempFile("standin", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trust.store(out, "standin".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }
}
