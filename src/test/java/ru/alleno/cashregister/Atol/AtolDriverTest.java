package ru.alleno.cashregister.Atol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.cashregister.Atol.AtolTaskObjects.ImcParams;
import ru.alleno.cashregister.Atol.AtolTaskObjects.ItemPosition;
import ru.alleno.cashregister.Atol.AtolTaskObjects.ItemText;
import ru.alleno.cashregister.Atol.AtolTaskObjects.MarkingCode;
import ru.alleno.cashregister.Atol.AtolTaskObjects.NomenclatureCode;
import ru.alleno.cashregister.Atol.AtolTaskObjects.SupplierInfo;
import ru.alleno.cashregister.CashTestSupport;
import ru.alleno.cashstub.AtolDriversApp;
import ru.alleno.corestub.CoreLog;

/** ATOL through the driver app: the core's calls go out as tasks, the app's answers come back to the core. */
@RunWith(RobolectricTestRunner.class)
public class AtolDriverTest {
    private static final long PTR = 77;
    private static final String MARK = "010460043993125621JgXJ5.T\u001D91EE06\u001D92YWCXbmK6SN8vvwoxZFk7WAY8WoJNMGGr6Cgtiuja04c=";

    private AgentP2 agent;
    private AtolDriversApp app;

    @Before
    public void setUp() {
        agent = CashTestSupport.start();
        app = new AtolDriversApp("1.2");
    }

    private List<String> core() {
        shadowOf(Looper.getMainLooper()).idle();
        return CoreLog.find("AtolDriver.");
    }

    @Test
    public void receiptsOfEveryTypeShiftReportsAndCashReachTheDriverAppAndTheirAnswersTheCore() throws Exception {
        AtolDriver.ffdInfo(agent, PTR);
        AtolDriver.getShiftState(agent, PTR);
        AtolDriver.openShift(agent, "", PTR);
        AtolDriver.getShiftState(agent, PTR);
        AtolDriver.cashIn(agent, 48, 100000, PTR);
        assertEquals(5, app.answerAll(agent));

        String[] types = {"sell", "sellReturn", "sellCorrection", "buy", "buyReturn", "buyCorrection",
                "sellReturnCorrection", "buyReturnCorrection"};
        for (int type = 1; type <= 8; type++) {
            AtolDriver.openCheck(agent, type, PTR);
            AtolDriver.sellProduct(agent, "Хлеб \"Дарницкий\"", 4550, 2000, 1, PTR);
            AtolDriver.sellProduct(agent, "Сыр", 89990, 500, 44995, 2, 1, 4, 166, PTR);
            AtolDriver.setCashierName(agent, "Иванова", PTR);
            AtolDriver.closeCheck(agent, 1, 60000, 2, PTR);
            assertEquals(1, app.answerAll(agent));
        }
        AtolDriver.getCashStatus(agent, PTR);
        AtolDriver.printXreport(agent, PTR);
        AtolDriver.cashOut(agent, 48, 10000, PTR);
        AtolDriver.getCashStatus(agent, PTR);
        AtolDriver.closeShift(agent, PTR);
        AtolDriver.getShiftState(agent, PTR);
        AtolDriver.getCheckState(agent, PTR);
        assertEquals(6, app.answerAll(agent));

        List<String> expected = new ArrayList<String>(Arrays.asList(
                "AtolDriver.onCallbackFfdVersion[ФФД_1.2, 77]",
                "AtolDriver.onCallbackShift[0, 77]",
                "AtolDriver.onCallbackShift[1, 77]"));
        for (int i = 0; i < 8; i++) {
            expected.add("AtolDriver.onCallbackNoError[0, Сброс ошибок, 77]");
            expected.add("AtolDriver.onCallbackNoError[499, Ошибок нет, 77]");
        }
        // 1000 in, four receipts bring 540.95 each and four take it out, 100 out
        // the check state is answered at once, without the app
        expected.addAll(Arrays.asList("AtolDriver.onCallbackCheck[0, 77]", "AtolDriver.onCallbackCash[1000.0, 77]",
                "AtolDriver.onCallbackCash[900.0, 77]", "AtolDriver.onCallbackShift[0, 77]"));
        assertEquals(expected, core());

        List<String> printed = new ArrayList<String>();
        for (JSONObject r : app.receipts())
            printed.add(r.getString("type"));
        assertEquals(Arrays.asList(types), printed);

        JSONObject sell = app.receipts().get(0);
        JSONArray items = sell.getJSONArray("items");
        JSONObject bread = items.getJSONObject(0);
        assertEquals("Хлеб 'Дарницкий'", bread.getString("name"));
        assertEquals(45.5, bread.getDouble("price"), 0);
        assertEquals(2, bread.getDouble("quantity"), 0);
        assertEquals(91, bread.getDouble("amount"), 0);
        assertEquals("vat20", bread.getJSONObject("tax").getString("type"));
        JSONObject cheese = items.getJSONObject(1);
        assertEquals(0.5, cheese.getDouble("quantity"), 0);
        assertEquals(449.95, cheese.getDouble("amount"), 0);
        assertEquals("vat10", cheese.getJSONObject("tax").getString("type"));
        assertEquals("kilogram", cheese.getString("measurementUnit"));
        assertEquals("fullPayment", cheese.getString("paymentMethod"));
        assertEquals("commodity", cheese.getString("paymentObject"));
        assertEquals("cash", sell.getJSONArray("payments").getJSONObject(0).getString("type"));
        assertEquals(600, sell.getJSONArray("payments").getJSONObject(0).getDouble("sum"), 0);
        assertEquals("Иванова", sell.getJSONObject("operator").getString("name"));
        assertEquals("Чек прихода", sell.getJSONArray("preItems").getJSONObject(0).getString("text"));
        assertEquals("Чек коррекции возврата расхода",
                app.receipts().get(7).getJSONArray("preItems").getJSONObject(0).getString("text"));
    }

    @Test
    public void markedGoodsAreValidatedAheadOfTheirReceiptAndAMarkSoldBeforeIsReportedAsSuch() throws Exception {
        app.setShift("opened");
        AtolDriver.ffdInfo(agent, PTR);
        app.answerAll(agent);
        for (int round = 0; round < 2; round++) {
            AtolDriver.openCheck(agent, 1, PTR);
            AtolDriver.sellProduct_FFD_1_2(agent, "Сигареты", 17900, 1000, 17900, 1, 2, 4, 796, "auto", MARK, PTR);
            AtolDriver.closeCheck(agent, 2, 17900, PTR);
            // the validation and then the receipt, each sent once
            assertEquals(2, app.answerAll(agent));
        }
        List<String> core = core();
        assertEquals(Arrays.asList("AtolDriver.onCallbackFfdVersion[ФФД_1.2, 77]",
                "AtolDriver.onCallbackNoError[0, Сброс ошибок, 77]",
                "AtolDriver.onCallbackNoError[499, Ошибок нет, 77]",
                "AtolDriver.onCallbackNoError[0, Сброс ошибок, 77]",
                core.get(4),
                "AtolDriver.onCallbackNoError[499, Ошибок нет, 77]"), core);
        assertTrue(core.get(4), core.get(4).startsWith("AtolDriver.onCallbackError["));
        assertTrue(core.get(4), core.get(4).contains("Планируемый статус товара некорректен"));
        assertFalse(core.get(4), core.get(4).contains("Оборот товара приостановлен"));
        JSONObject imc = app.receipts().get(0).getJSONArray("items").getJSONObject(0).getJSONObject("imcParams");
        assertEquals("itemPieceSold", imc.getString("itemEstimatedStatus"));
        assertEquals(2, app.receipts().size());

        // a code without the GS separator is refused at once and nothing is sent
        CoreLog.clear();
        AtolDriver.sellProduct_FFD_1_2(agent, "Сигареты", 17900, 1000, 17900, 1, 2, 4, 796, "auto", "0104600439931256", PTR);
        assertEquals(0, app.answerAll(agent));
        assertEquals(Arrays.asList("AtolDriver.onCallbackError[Сигареты Код марки 0104600439931256 не содержит символ HEX [1D], 77]"), core());
    }

    @Test
    public void refusalsChecksLostAppAndSilenceReachTheCore() {
        // the shift is closed: the app refuses the receipt
        AtolDriver.openCheck(agent, 1, PTR);
        AtolDriver.sellProduct(agent, "Хлеб", 4550, 1000, 1, PTR);
        AtolDriver.closeCheck(agent, 1, 4550, 1, PTR);
        app.answerAll(agent);
        // checks before sending: a zero payment, a wrong position count
        AtolDriver.openCheck(agent, 1, PTR);
        AtolDriver.sellProduct(agent, "Хлеб", 4550, 1000, 1, PTR);
        AtolDriver.closeCheck(agent, 1, 0, 1, PTR);
        AtolDriver.closeCheck(agent, 1, 4550, 2, PTR);
        assertEquals(0, app.answerAll(agent));
        // the app is gone: the link error drops the queued task too
        app.setRunning(false);
        AtolDriver.getShiftState(agent, PTR);
        AtolDriver.getCashStatus(agent, PTR);
        assertEquals(1, app.answerAll(agent));
        assertEquals(Arrays.asList("AtolDriver.onCallbackNoError[0, Сброс ошибок, 77]",
                "AtolDriver.onCallbackError[Смена закрыта - операция невозможна, 77]",
                "AtolDriver.onCallbackNoError[0, Сброс ошибок, 77]",
                "AtolDriver.onCallbackError[Сумма платежа = 0, 77]",
                "AtolDriver.onCallbackError[Ошибка при формировании позиций чека., 77]",
                "AtolDriver.onCallbackError[Ошибка связи с ККТ, 77]"), core());

        // no answer within 20 s: the app is closed and the core told
        CoreLog.clear();
        AtolDriver.getShiftState(agent, PTR);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals(Arrays.asList(), core());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("AtolDriver.onCallbackError[Time out, 77]"), core());
    }

    @Test
    public void aShortGtinTakesItsSixBytesInTheNomenclatureCode() throws Exception {
        app.setShift("opened");
        AtolDriver.openCheck(agent, 1, PTR);
        AtolDriver.sellProduct(agent, "Хлеб", 4550, 1000, 4550, 1, 1, 4, 796, 0, "40170725", "AB", "", PTR);
        AtolDriver.closeCheck(agent, 1, 4550, 1, PTR);
        assertEquals(1, app.answerAll(agent));
        String code = app.receipts().get(0).getJSONArray("items").getJSONObject(0).getString("nomenclatureCode");
        assertArrayEquals(new byte[] {'D', 'M', 0, 0, 0x02, 0x64, (byte) 0xF4, (byte) 0xE5, 'A', 'B'},
                Base64.decode(code, Base64.DEFAULT));
    }

    @Test
    public void aBackslashInTheNameReachesTheReceiptAsWritten() throws Exception {
        app.setShift("opened");
        AtolDriver.openCheck(agent, 1, PTR);
        AtolDriver.sellProduct(agent, "Кабель 2\\3", 4550, 1000, 1, PTR);
        AtolDriver.closeCheck(agent, 1, 4550, 1, PTR);
        assertEquals(1, app.answerAll(agent));
        assertEquals("Кабель 2\\3", app.receipts().get(0).getJSONArray("items").getJSONObject(0).getString("name"));
    }

    @Test
    public void receiptObjectsAreEmptyOnlyWithoutContent() {
        assertFalse(new ItemPosition("Хлеб", 4550, 1000).isEmpty());
        assertTrue(new ItemPosition("", 4550, 1000).isEmpty());
        assertFalse(new ItemText("Чек прихода", "center").isEmpty());
        assertTrue(new ItemText("", "center").isEmpty());
        assertFalse(new MarkingCode("other", MARK).isEmpty());
        assertTrue(new MarkingCode("", "").isEmpty());
        assertFalse(new NomenclatureCode("", "04600439931256", "").isEmpty());
        assertTrue(new NomenclatureCode("").isEmpty());
        assertFalse(new SupplierInfo(new String[0], "Поставщик", "").isEmpty());
        assertTrue(new SupplierInfo(new String[0], "", "").isEmpty());
    }

    @Test
    public void markingParametersAreEmptyOnlyWithoutACode() {
        assertFalse(new ImcParams("auto", MARK, "itemPieceSold", 0).isEmpty());
        assertTrue(new ImcParams("auto", "", "itemPieceSold", 0).isEmpty());
    }
}
