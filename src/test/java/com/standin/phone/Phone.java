/*
 * Boots the app on an emulated device under Robolectric, replays a line-based script of SDK calls
 * and user actions, and saves a PNG of the last window that could be drawn. run reads the script
 * and drives the loop: step carries out one line, settle follows it, show prints the result, and
 * draw updates the picture. show takes the count of messages already printed and returns the new
 * count, so each step prints only the messages sent to JS during that step. draw returns the
 * previous bitmap whenever the top window cannot be drawn. The servers start before the Device
 * boots the app.
 */
package com.standin.phone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.standin.server.ChannelApi;
import com.standin.server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.cocos2dx.javascript.SDKBridge;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, not a test (surefire's normal run excludes it):
 * {@code mvn -q -o test -Dtest=Phone -Dphone.script=phone/example.txt [-Dphone.png=target/phone.png]}.
 * It runs the app under Robolectric as a phone would: the server stand-ins, the Application from
 * the manifest, the launcher activity and the activities the app starts. Then it plays the game
 * and the user from the script, one step a line:
 * <pre>
 *   init | login | pay {"productId":...} | ...   a call into SDKBridge by method name, with its argument
 *   tap ID_OR_TEXT                                the user taps a view (id name or text)
 *   type ID TEXT                                  the user types text into a view (id name)
 *   back                                          the user presses back
 *   paid                                          the payer pays the last order at the pay server
 *   server NAME ARGS                              calls ChannelApi's public setting NAME with ARGS
 *   # ...                                         a comment
 * </pre>
 * After each step it prints what SDKBridge sent to JS and the texts of the window on top; at the
 * end it saves a PNG of the window on top (or of the last one shown, if the app has ended).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    /**
     * Runs before run's Device.boot creates the Application, so the app's own start already finds
     * its servers up.
     */
    @BeforeClass
    public static void serversBeforeTheApp() {
        StandInServer.start();
    }

    @Test
    public void run() throws Exception {
        // Both paths come from system properties, so the same test serves any script; the defaults
        // apply when -D is not given.
        String script = System.getProperty("phone.script", "phone/example.txt");
        File png = new File(System.getProperty("phone.png", "target/phone.png"));
        Device device = Device.boot();
        device.launch();
        device.settle();
        // Starting the count at 0 prints every message sent to JS while the app started.
        int sent = show(device, "(app started)", 0);
        // If the first window has no size yet, screen stays null until a later step draws one.
        Bitmap screen = draw(device.top(), null);
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            line = line.trim();
            // Blank and comment lines are skipped before step, so they neither run nor print
            // anything.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            step(device, line);
            device.settle();
            sent = show(device, line, sent);
            screen = draw(device.top(), screen);
        }
        // getAbsoluteFile comes first because a bare relative name such as "phone.png" has no
        // parent, and getParentFile would return null; mkdirs then creates target/ if it is
        // missing.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality argument of 100 for this format.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }

    private static void step(Device device, String line) throws Exception {
        // The line splits at most once, so the argument may hold spaces. For example, 'pay
        // {"productId":"a b"}' gives words[0]="pay" and rest as the whole JSON.
        String[] words = line.split(" ", 2);
        // rest is null for a one-word line; this chooses the no-argument call in the default case.
        // tap, type and server need a rest.
        String rest = words.length > 1 ? words[1].trim() : null;
        switch (words[0]) {
            case "tap":
                device.tap(rest);
                break;
            case "type":
                // The id ends at the first space and the text is the remainder. For example, "type
                // name Li Lei" types "Li Lei" into "name"; "type name" types "".
                String[] idAndText = rest.split(" ", 2);
                device.type(idAndText[0], idAndText.length > 1 ? idAndText[1] : "");
                break;
            case "back":
                device.back();
                break;
            case "paid":
                ChannelApi.markPaid(ChannelApi.lastOrderId());
                break;
            case "server":
                // Here every space separates values, so server arguments cannot contain spaces;
                // args[0] is the method name.
                String[] args = rest.split(" ");
                for (Method setting : ChannelApi.class.getMethods()) {
                    // Matching is by name and argument count only, and every public method that
                    // matches is invoked.
                    if (setting.getName().equals(args[0]) && setting.getParameterCount() == args.length - 1) {
                        Object[] values = new Object[args.length - 1];
                        for (int i = 0; i < values.length; i++) {
                            Class<?> type = setting.getParameterTypes()[i];
                            // Only int and boolean parameters are converted; any other type
                            // receives the raw string. For (int, boolean), "NAME 3 yes" passes 3
                            // and false, because Boolean.valueOf is true only for "true" in any
                            // case. A non-numeric int argument throws NumberFormatException.
                            values[i] = type == int.class ? Integer.valueOf(args[i + 1])
                                    : type == boolean.class ? Boolean.valueOf(args[i + 1]) : args[i + 1];
                        }
                        // The receiver is null, so only static ChannelApi methods can be called
                        // this way.
                        setting.invoke(null, values);
                    }
                }
                break;
            default:
                // Any other word is a public method name on the SDKBridge singleton. If no method
                // has that name and arity, getMethod throws NoSuchMethodException and ends the
                // run.
                SDKBridge game = SDKBridge.getInstance();
                if (rest == null) {
                    game.getClass().getMethod(words[0]).invoke(game);
                } else {
                    Method call = game.getClass().getMethod(words[0], String.class);
                    call.invoke(game, rest);
                }
        }
    }

    /** Prints the step, the messages to JS since the last step and the window on top. */
    private static int show(Device device, String line, int sent) {
        System.out.println("> " + line);
        List<String> scripts = device.scripts();
        // The sublist from sent onward holds the messages since the last step; sent must not
        // exceed the list's size, or subList throws.
        for (String script : scripts.subList(sent, scripts.size())) {
            System.out.println("  to JS: " + Device.message(script));
        }
        // activity() may be null once the app has finished, which prints "(app ended)".
        Activity top = device.activity();
        System.out.println("  screen: " + (top == null ? "(app ended)" : top.getClass().getSimpleName())
                + ", " + device.windows().size() + " window(s)");
        for (String text : Device.texts(device.top())) {
            System.out.println("    " + text);
        }
        return scripts.size();
    }

    private static Bitmap draw(View window, Bitmap last) {
        // A missing or unmeasured window keeps the last bitmap, which is how the saved PNG shows
        // the last window displayed after the app has ended.
        if (window == null || window.getWidth() == 0 || window.getHeight() == 0) {
            return last;
        }
        // The bitmap matches the window's measured size; with native graphics mode the draw
        // renders real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        return bitmap;
    }
}
