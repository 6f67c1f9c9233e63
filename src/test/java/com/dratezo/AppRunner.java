/*
 * Runs the app under Robolectric as a scripted walkthrough that prints each screen. run launches
 * SplashActivity, and follow then keeps the stack of activities in step with what the app starts
 * and finishes. print dumps the visible view tree of the top activity, plus any showing dialog.
 * Each step from the property is parsed by play, which finds views by resource id name in the
 * com.dratezo package through find and findList. The loop is always play, follow, print, and every
 * stage idles the main looper so that posted work has run before the next one reads the screen.
 */
package com.dratezo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dratezo.ui.SplashActivity;
import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as the host does: MainApplication, then the manifest's launcher activity,
 * following every activity it starts. Prints the screen, then plays the steps of the system
 * property "steps" (separated by ';') and prints the screen after each:
 * type:ID=TEXT, click:ID, click:ID@ROW (a view in a list row), row:N (click list row N), back.
 * Not a test: run it with mvn test -Dtest=AppRunner -Dsteps=...
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    /**
     * The top of the stack is the screen that steps act on. follow pushes each in-app activity
     * that gets started and pops the top once it finishes, but it never pops the last one.
     */
    private final Deque<Activity> stack = new ArrayDeque<>();

    /**
     * The annotation only gets the Robolectric runner and its Android environment; nothing here
     * asserts anything.
     */
    @Test
    public void run() {
        stack.push(Robolectric.buildActivity(SplashActivity.class).setup().get());
        follow();
        print();
        // With no property the default is an empty string, which splits to a single empty step
        // that is skipped, so only the first screen is printed.
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + step.trim());
            play(step.trim());
            // follow runs before print so that a step which starts or finishes an activity is
            // shown on the new top screen.
            follow();
            print();
        }
    }

    private void play(String step) {
        String[] parts = step.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "type":
                // The text is split at the first '=', so the text itself may contain '='. A type
                // step with no '=' makes substring(0, -1) throw StringIndexOutOfBoundsException.
                EditText edit = (EditText) find(arg.substring(0, arg.indexOf('=')));
                edit.requestFocus();
                edit.setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "click":
                find(arg).performClick();
                break;
            case "row":
                // N is an adapter position, but getChildAt takes a laid-out child index. With the
                // first visible position at 3, row:5 clicks child 2. A row that is not laid out
                // gives a null view to performItemClick.
                AdapterView<?> list = findList(root());
                int position = Integer.parseInt(arg);
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                        list.getItemIdAtPosition(position));
                break;
            case "back":
                // A showing dialog takes the back press first, so back closes the dialog instead
                // of the activity beneath it.
                Dialog dialog = dialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    stack.peek().onBackPressed();
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown step " + step);
        }
        // Runs whatever the step posted to the main looper before follow looks for started
        // activities.
        idle();
    }

    /** Starts what the current activity started, and drops finished activities. */
    private void follow() {
        // Idles first so that activities started from posted callbacks are already in the shadow's
        // record of started intents.
        idle();
        while (true) {
            Activity current = stack.peek();
            // Each call consumes one recorded intent from the application's shadow, so every
            // intent is handled exactly once, whichever activity started it.
            Intent next = shadowOf(current.getApplication()).getNextStartedActivity();
            // An intent without a component is implicit, for example the home screen, so it is
            // only reported and nothing is pushed.
            if (next != null && next.getComponent() == null) {
                System.out.println("(started outside the app: " + next.getAction() + ")");
            } else if (next != null) {
                try {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    stack.push(Robolectric.buildActivity(type, next).setup().get());
                } catch (ClassNotFoundException e) {
                    System.out.println("(started outside the app: " + next + ")");
                }
            } else if (current.isFinishing() && stack.size() > 1) {
                stack.pop();
                Robolectric.buildActivity(stack.peek().getClass()).get();
            } else {
                // The loop ends only when no intent is pending and the top is not finishing, or is
                // the only activity left.
                break;
            }
            // Lets the newly pushed activity run its posted work, which may start yet another
            // activity in the next pass.
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog dialog() {
        // getLatestDialog returns the most recent dialog even after it is dismissed, so the
        // isShowing check lets callers fall back to the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View root() {
        Dialog dialog = dialog();
        // While a dialog shows, find and row steps search only the dialog's window, so views of
        // the activity beneath cannot be reached.
        return dialog != null ? dialog.getWindow().getDecorView() : stack.peek().getWindow().getDecorView();
    }

    private View find(String name) {
        int row = -1;
        if (name.contains("@")) {
            // Here N is a child index, passed straight to getChildAt, not an adapter position as
            // in row:N. click:btn_x@0 searches the first laid-out row.
            row = Integer.parseInt(name.substring(name.indexOf('@') + 1));
            name = name.substring(0, name.indexOf('@'));
        }
        int id = stack.peek().getResources().getIdentifier(name, "id", "com.dratezo");
        View scope = row < 0 ? root() : findList(root()).getChildAt(row);
        View view = scope.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("No view " + name + " on this screen");
        }
        return view;
    }

    /**
     * Searches depth first and returns the first AdapterView in child order. With no list on the
     * screen it returns null, and the row steps then fail with a NullPointerException.
     */
    private static AdapterView<?> findList(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void print() {
        Activity current = stack.peek();
        System.out.println("== " + current.getClass().getName() + (current.isFinishing() ? " (finished)" : "") + " ==");
        print(current.getWindow().getDecorView(), "");
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("-- dialog --");
            print(dialog.getWindow().getDecorView(), "");
        }
    }

    /**
     * Views that are INVISIBLE or GONE are skipped together with their whole subtree. Views with
     * nothing to show print no line and add no indent, so plain layout wrappers collapse into
     * their parent's level.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for ids
        // made at runtime; such views simply print without a name.
        if (view.getId() != View.NO_ID && view.getResources() != null) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                // an id without a resource name
            }
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                line.append(" \"").append(text.getText()).append('"');
            }
            // The hint is only printed while the field is empty, the only time it would appear on
            // screen.
            if (text.getHint() != null && text.getText().length() == 0) {
                line.append(" hint=\"").append(text.getHint()).append('"');
            }
            if (text.getError() != null) {
                line.append(" error=\"").append(text.getError()).append('"');
            }
        }
        if (view instanceof ReactRootView) {
            line.append(" (React root of ").append(((ReactRootView) view).getJSModuleName()).append(')');
        }
        if (view instanceof CompoundButton) {
            line.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
        }
        String childIndent = indent;
        if (line.length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + line);
            childIndent = indent + "  ";
        }
        // Prints every adapter position, not only the laid-out rows. Positions inside the visible
        // window reuse their child view, and all others are built fresh with getView. With the
        // first visible position at 2 and three children, positions 2 to 4 use children 0 to 2.
        // Because this branch comes before the ViewGroup case, a list's children are never printed
        // twice.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println(childIndent + "row " + i + ":");
                View row = i - list.getFirstVisiblePosition() < list.getChildCount() && i >= list.getFirstVisiblePosition()
                        ? list.getChildAt(i - list.getFirstVisiblePosition())
                        : list.getAdapter().getView(i, null, list);
                print(row, childIndent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), childIndent);
            }
        }
    }
}
