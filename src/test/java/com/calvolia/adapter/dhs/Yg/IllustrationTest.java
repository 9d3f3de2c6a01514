package com.calvolia.adapter.dhs.Yg;

import static org.junit.Assert.assertEquals;

import com.calvolia.lcdui.Screen;
import com.calvolia.mscapp.Program;
import com.calvolia.script.ScriptBridge;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page script reaches the insurance engine through the Yg objects. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.calvolia.adapter.dhs.Yg") // own sandbox: the program starts only once per class loader
public class IllustrationTest {
    static Screen page;

    /**
     * Runs js (its value is returned) on the page whose script loads the test catalogue and defines plan(age), a plan for a
     * customer of that age. The page opens once: the program's statics outlive a test.
     */
    static String run(String js) throws Exception {
        if (page == null) {
            String script = "var yg = new Yglife(); yg.LoadData('data/catalogue.xml'); function plan(age) {"
                    + " var c = new YgTestCustomer(1); c.setBirthday((new Date().getFullYear() - age) + '-01-01'); return new YgProposal().newPlan(c); }";
            Program.writeApp("yg", "global.xml", "<msc appid=\"yg\" appname=\"Yg\"><home href=\"home.xml\"/></msc>",
                    "home.xml", "<msc id=\"yg\" type=\"form\"><head><script><![CDATA[" + script + "]]></script></head><body>x</body></msc>",
                    "data/catalogue.xml", resource("catalogue.xml"), "data/riders.xml", resource("riders.xml"));
            Program.start("yg");
            for (int i = 0; i < 6 && !Program.waitFor(() -> "yg".equals(Program.currentFrame().pageId)); i++);
            page = Program.currentFrame();
        }
        return String.valueOf(ScriptBridge.executeScript(js, page.scriptHandle));
    }

    static String resource(String name) {
        InputStream in = IllustrationTest.class.getResourceAsStream(name);
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    static final String BUY_M1 = "var m = p.newCommodity(yg.getProduct('M1')); m.setPay(yg.getProductList()[0].getOptionList('pay')[0]);"
            + "m.setInsure(yg.getProductList()[0].getOptionList('insure')[0]); m.setAmount(100000);";

    @Test
    public void listsProductsAndRiders() throws Exception {
        assertEquals("M1 true 终身寿 R1,P1 true 年金 ,R1 false 附加意外险 ,", run("var l = yg.getProductList(), out = '';"
                + "for (var i = 0; i < l.length; i++) out += l[i].getID() + ' ' + l[i].isMain() + ' ' + l[i].getAbbrName() + ' ' + l[i].getRiderList() + ','; out"));
    }

    /** A changed input clears the cached premium; a missing rate (no rate for age 40) reads 0. */
    @Test
    public void premiumFromSumAssuredForAgeAndGender() throws Exception {
        assertEquals("3000 6000 0", run("var p = plan(30);" + BUY_M1 + "var a = m.getPremium(); m.setAmount(200000); var n = plan(40).newCommodity(yg.getProduct('M1'));"
                + "n.setAmount(1000); [a, m.getPremium(), n.getPremium()].join(' ')"));
    }

    @Test
    public void sumAssuredFromPremium() throws Exception {
        assertEquals("100000", run("var a = plan(30).newCommodity(yg.getProduct('P1')); a.setPay(yg.getProductList()[1].getOptionList('pay')[0]);"
                + "a.setPremium(4000); String(a.getAmount())"));
    }

    /** A rider on the main commodity; a rider alone or a main product as rider is refused. */
    @Test
    public void riderOnTheMainCommodity() throws Exception {
        assertEquals("2 50 50  ", run("var p = plan(30);" + BUY_M1 + "var r = p.newCommodity(m, yg.getProduct('R1'));"
                + "[p.size(), r.getPremium(), m.getRider('R1').getPremium(), plan(40).newCommodity(yg.getProduct('R1')), p.newCommodity(m, yg.getProduct('P1'))].join(' ')"));
    }

    @Test
    public void brokenRuleComesBackWithLevelAndText() throws Exception {
        assertEquals("1 2 被保险人年龄须在60周岁以下", run("var p = plan(65);" + BUY_M1 + "var l = p.check(); l.length + ' ' + l[0].getLevel() + ' ' + l[0].getDesc()"));
    }

    @Test
    public void benefitTableWithSpanningTitleAndNotes() throws Exception {
        assertEquals("1 2 3 3 保单年度 2 保险利益 2 身故保险金 | 3 100000 9000 | 2 本表数值仅供参考。", run("var p = plan(30);" + BUY_M1
                + "var t = p.filtrate('combo'), f = p.format('combo'), a = t[0].getTitleBlank(0, 0), b = t[0].getTitleBlank(0, 1);"
                + "[t.length, t[0].getTitleHeight(), t[0].getMaxCol(), t[0].getMaxRow(), a.getText(), a.getRowspan(), b.getText(), b.getColspan(),"
                + " t[0].getTitleBlank(1, 1).getText(), '|', t[0].getBlank(2, 0).getText(), t[0].getBlank(2, 1).getText(), t[0].getBlank(2, 2).getText(),"
                + " '|', f.length, f[1].getText()].join(' ')"));
    }
}
