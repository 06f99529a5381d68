/*
 * Parses hand-written XML with Simple XML's Persister into the bus and train model classes and
 * checks the values read back. The bus test reads four response types whose entries sit under a
 * bustime-response root. The train test shows that TrainPredictionList accepts a ctatt document
 * with tmst and rejects one without it.
 */
package com.obmevo.android.chicagocta.model.appspecific;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.core.ValueRequiredException;

import java.util.Arrays;

public class XmlModelsTest {

    private final Persister xml = new Persister();

    @Test
    public void busModelsReadTheirBustimeResponseEntries() throws Exception {
        // &amp; comes back as a plain & from getStpnm. The second prd leaves out typ, vid, dstp,
        // des and zone and still parses, so those elements are optional.
        PredictionList predictions = xml.read(PredictionList.class, "<bustime-response>"
                + "<prd><tmstmp>20200101 12:00</tmstmp><typ>A</typ><stpnm>Clark &amp; Lake</stpnm><stpid>1828</stpid>"
                + "<vid>1021</vid><dstp>900</dstp><rt>22</rt><rtdir>Northbound</rtdir><des>Howard</des>"
                + "<prdtm>20200101 12:05</prdtm><zone/></prd>"
                + "<prd><tmstmp>20200101 12:00</tmstmp><stpnm>Clark &amp; Lake</stpnm><stpid>1828</stpid>"
                + "<rt>22</rt><rtdir>Northbound</rtdir><prdtm>20200101 12:15</prdtm></prd></bustime-response>");
        assertEquals(2, predictions.getPredictions().size());
        Prediction first = predictions.getPredictions().get(0);
        assertEquals("Clark & Lake 1828 22 Northbound Howard 20200101 12:05", first.getStpnm() + " " + first.getStpid()
                + " " + first.getRt() + " " + first.getRtdir() + " " + first.getDes() + " " + first.getPrdtm());
        assertEquals("20200101 12:15", predictions.getPredictions().get(1).getPrdtm());

        // The second route has no rtclr element and still parses.
        RouteArray routes = xml.read(RouteArray.class, "<bustime-response><route><rt>22</rt><rtnm>Clark</rtnm>"
                + "<rtclr>#336633</rtclr></route><route><rt>36</rt><rtnm>Broadway</rtnm></route></bustime-response>");
        assertEquals("36", routes.getRoutes().get(1).getRt());
        assertEquals("Broadway", routes.getRoutes().get(1).getRtnm());

        RouteDirections directions = xml.read(RouteDirections.class,
                "<bustime-response><dir>Northbound</dir><dir>Southbound</dir></bustime-response>");
        // Repeated dir elements become a list of strings in document order.
        assertEquals(Arrays.asList("Northbound", "Southbound"), directions.getDirs());

        StopList stops = xml.read(StopList.class, "<bustime-response><stop><stpid>1828</stpid>"
                + "<stpnm>Clark &amp; Lake</stpnm><lat>41.8857</lat><lon>-87.6311</lon></stop></bustime-response>");
        Stop stop = stops.getStops().get(0);
        assertEquals("1828 Clark & Lake", stop.getStpid() + " " + stop.getStpnm());
        // lat and lon are read as numbers and compared with a 1e-9 tolerance.
        assertEquals(41.8857, stop.getLat(), 1e-9);
        assertEquals(-87.6311, stop.getLon(), 1e-9);
    }

    @Test
    public void trainPredictionListNeedsTmst() throws Exception {
        // Shared tail of both train documents: it holds the entries and closes the ctatt root that
        // each read opens.
        String entries = "<errCd>0</errCd><errNm/><eta><staId>41220</staId><stpDe>Service toward Howard</stpDe>"
                + "<rt>Red</rt><destNm>Howard</destNm><arrT>20200101 12:07:30</arrT></eta></ctatt>";
        TrainPredictionList list = xml.read(TrainPredictionList.class, "<ctatt><tmst>20200101 12:00:00</tmst>" + entries);
        assertEquals("20200101 12:00:00", list.getTmst());
        assertEquals("Red 20200101 12:07:30", list.getPredictions().get(0).getRt() + " " + list.getPredictions().get(0).getArrT());
        try {
            // Without tmst the read must throw ValueRequiredException, and its message must name
            // the missing element.
            xml.read(TrainPredictionList.class, "<ctatt>" + entries);
            fail("read without tmst");
        } catch (ValueRequiredException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("tmst"));
        }
    }
}
