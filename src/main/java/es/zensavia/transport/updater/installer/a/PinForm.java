/*
 * Lays out a Swing panel with a title, a password field, an accept button, an info label and a
 * checkbox, and sends its component, controller and property calls through the nested Sites class
 * rather than calling them directly. Each Sites method links its target once through the bootstrap
 * method qe, which rebuilds owner class, method name and descriptor from its arguments. The
 * resulting call site, or the linkage error, is cached in a shared atomic array. Entering the
 * field or pressing the button reads the password and either shows an error or hands it to the
 * subclass through submit. resourceUrl runs initProperties before it resolves a resource.
 */
package es.zensavia.transport.updater.installer.a;

import es.zensavia.transport.updater.util.Handler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the two submit variants; the panel itself only checks that a password was
 * entered and leaves what happens to it to them.
 */
public abstract class PinForm extends JPanel {
    public static final Logger LOG = LoggerFactory.getLogger(PinForm.class);

    /**
     * Created with one column here; the constructor later passes 12 to the linked setColumns call
     * before the field is added.
     */
    private JPasswordField passwordField = new JPasswordField(1);
    private final JLabel infoLabel;
    private final JLabel titleLabel;
    private final JButton button;
    private final JCheckBox checkBox;

    /**
     * Taken from the controller's messageUpdateListener in the constructor and attached to the
     * password field, so property changes on the field reach that listener.
     */
    private final PropertyChangeListener listener;

    /**
     * Protected so subclasses can reach it; actionPerformed, checkPassword, disableInput,
     * enableInput and checkBoxChanged all pass it to linked calls.
     */
    protected InstallerWindow controller;

    /**
     * Builds a four-row GridBag layout: row 0 the title across all columns, row 1 label, password
     * field and button, row 2 the info label, row 3 the checkbox. Listeners are attached only
     * after every component exists, and controller must be non-null because its
     * messageUpdateListener field is read directly.
     */
    public PinForm(final InstallerWindow controller) {
        this.controller = controller;
        setBorder(new EmptyBorder(10, 10, 10, 10));
        setLayout(new GridBagLayout());

        // Component constraints for the title
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // REMAINDER makes the title span every column of row 0, so the three cells of row 1 sit
        // beneath it.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        titleLabel = new JLabel(e$e.E(""));
        add(titleLabel, gridBagConstraints);

        // Component constraints for the main label
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.0;  // don't let it grow, let password field grow
        gridBagConstraints.insets = new Insets(5, 0, 10, 0);

        add(new JLabel(e$e.E("")), gridBagConstraints);

        // Component constraints for the password input
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.0;  // don't let it grow, let the button grow
        gridBagConstraints.insets = new Insets(5, 5, 10, 0);

        // Passes (Object, int) to match exactly the (Object, int)void type that setColumns links,
        // since invokeExact rejects any other static signature.
        Sites.setColumns(passwordField,12);
        add(passwordField, gridBagConstraints);

        // Component for accept button
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        // Only the button cell carries weight 1.0 in row 1, so extra width goes to column 2; with
        // fill NONE and anchor WEST the button keeps its size and the spare space lies to its
        // right.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 10, 0);
        // resourceUrl returns null when the linked resource lookup yields null; the icon and
        // button are created in either case.
        final ImageIcon imageIcon = new ImageIcon(resourceUrl(getClass(), e$e.E("")));
        button = new JButton(e$e.E(""), imageIcon);
        add(button, gridBagConstraints);


        // Component for the additional info label
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);

        infoLabel = new JLabel("");
        // The info label starts empty and disabled; getInfoLabel hands it out so its text and
        // state can be changed after construction.
        Sites.setEnabled(infoLabel, false);
        add(infoLabel, gridBagConstraints);

        // Component for the checkbox
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);

        checkBox = new JCheckBox("");
        // The method reference is cast to ActionListener so it has a target type before travelling
        // as a plain Object into the linked call.
        Sites.addActionListener(checkBox, (ActionListener) this::checkBoxChanged);
        // Starts unselected; checkBoxChanged copies the box's selected state onto the controller's
        // button whenever an action event arrives.
        Sites.setSelected(checkBox, false);
        add(checkBox, gridBagConstraints);

        listener = controller.messageUpdateListener;
        Sites.addPropertyChangeListener(passwordField, listener);
        // actionPerformed is attached to both the password field and the button, so both routes
        // run the same empty check before submit.
        Sites.setActionListener(passwordField, (ActionListener) this::actionPerformed);
        Sites.addButtonListener(button, (ActionListener) this::actionPerformed);
    }

    /**
     * Reads the password through the linked getPassword; ArrayUtils.isEmpty treats null and zero
     * length alike, so either case shows the controller error instead of calling submit. A
     * non-empty array, for example four chars, goes to submit(char[]) as read; this method does
     * not clear it afterwards.
     */
    public void actionPerformed(ActionEvent e) {
        final char[] password = Sites.getPassword(passwordField);
        if (ArrayUtils.isEmpty(password))
            Sites.showError(controller, f$i.Q(""));
        else
            submit(password);
    }

    /**
     * Same empty check as actionPerformed, but through its own cells 10 and 11, and ending in the
     * no-argument submit, so the characters read here are not passed on. Being final, the check
     * cannot be replaced by a subclass.
     */
    protected final void checkPassword() {
        final char[] password = Sites.getPassword2(passwordField);
        if (ArrayUtils.isEmpty(password))
            Sites.showError2(controller, f$i.Q(""));
        else
            submit();
    }

    /**
     * Called by checkPassword once the field holds at least one char.
     */
    protected abstract void submit();

    /**
     * Called by actionPerformed with the non-empty array read from the field.
     */
    protected abstract void submit(final char[] password);

    /**
     * Runs the controller's linked onAccept first and then disables the password field;
     * enableInput mirrors it with onCancel and re-enabling. Both are final, so the order
     * controller-then-field holds for every subclass.
     */
    public final void disableInput(){
        Sites.onAccept(controller);
        Sites.setEnabled2(passwordField, false);
    }
    public final void enableInput(){
        Sites.onCancel(controller);
        Sites.setEnabled3(passwordField, true);
    }

    /**
     * Passes the controller to the linked getButton and sets the returned button's enabled state
     * to match the box; a selected box gives true, a cleared one false.
     */
    public void checkBoxChanged(final ActionEvent e) {
        Sites.setEnabled4(Sites.getButton(controller), Sites.isSelected(checkBox));
    }

    /**
     * The getters return the live components, so text or state set through them shows in this
     * panel directly.
     */
    public final JCheckBox getCheckBox() {
        return checkBox;
    }

    public final JLabel getInfoLabel() {
        return infoLabel;
    }

    public final JLabel getTitleLabel() {
        return titleLabel;
    }

    /**
     * Resolves resource against owner through the linked getResource; a null result is returned as
     * null, otherwise a new URL is built with a null context from a prefix string plus the found
     * URL's external form. The Handler instance is given explicitly, so the URL uses it rather
     * than a protocol handler found by lookup.
     */
    static URL resourceUrl(Class owner, String resource) {
        try {
            // initProperties runs before each lookup, so the property state it sets is in place
            // before the URL is created.
            initProperties();
            URL url = Sites.getResource(owner, resource);
            if (url == null) {
                return null;
            } else {
                // With a null context the URL constructor parses the whole concatenated spec on
                // its own; a MalformedURLException from it is checked and reaches the caller
                // through the catch below.
                return new URL((URL) null, Sites.toString(Sites.append(Sites.append2(new StringBuilder(), f$i.Q("")),
                        Sites.toExternalForm(url))), new Handler());
            }

        } catch (Throwable throwable) {
            // sneakyThrow lets any Throwable, checked or not, leave unchanged although resourceUrl
            // declares none; the throw keyword only ends the path for Java's reachability rules,
            // since sneakyThrow never returns.
            throw Sites.sneakyThrow(throwable);
        }
    }

    /**
     * Reads a property value through the linked getProperty; when it is null one value is set, and
     * when it is present but fails the linked matches check a new value is assembled from the
     * current value and two more strings and written back. A present value that passes matches is
     * left as it is.
     */
    private static void initProperties() {
        String property = Sites.getProperty(f$i.Q(""));
        if (property == null) {

            String PROTOCOL = f$i.Q("");
            Sites.setProperty(f$i.Q(""), PROTOCOL);
        } else if (!Sites.matches(Sites.getProperty2(f$i.Q("")),
                 f$i.Q(""))) {

            // Each append result is reassigned to tmpBuilder, and toString2 reads the builder
            // returned by the last append.
            StringBuilder tmpBuilder = new StringBuilder();
            tmpBuilder = Sites.append5(tmpBuilder, Sites.getProperty3(f$i.Q("")));
            tmpBuilder = Sites.append4(tmpBuilder, f$i.Q(""));
            tmpBuilder = Sites.append3(tmpBuilder, f$i.Q(""));

            property = Sites.toString2(tmpBuilder);
            Sites.setProperty2(f$i.Q(""), property);
        }
    }

    // Bootstrap of the linked call sites: decodes owner class, method name and descriptor from the payload
    private static Object qe(MethodHandles.Lookup lookup, String name, MethodType type, String payload) {
        MethodHandle handle;
        try {
            // The four state words form a keystream generator seeded from the call site name;
            // their sums wrap on overflow as Java int arithmetic does.
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            int[] seed = new int[4];
            char[] nameChars = name.toCharArray();
            // The first eight chars of name fill four ints, two chars each, with the higher-index
            // char in the upper 16 bits; chars 'A' and 'B' at indices 0 and 1 give 0x00420041. A
            // name shorter than eight chars throws ArrayIndexOutOfBoundsException, which the catch
            // turns into BootstrapMethodError.
            seed[0] = nameChars[1] << 16 | nameChars[0];
            seed[1] = nameChars[3] << 16 | nameChars[2];
            seed[2] = nameChars[5] << 16 | nameChars[4];
            seed[3] = nameChars[7] << 16 | nameChars[6];
            char[] data = payload.toCharArray();
            for (int index = 0; index < data.length; index++) {
                // Every eighth char, starting at index 0, the states are stirred for 48 rounds,
                // round % 4 picking the seed word and the round number added to it, so chars 0 to
                // 7 use one state snapshot and chars 8 to 15 the next.
                if (index % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        int mix = seed[round % 4] + round;
                        // Each step adds the partner state, a shifted mix of it and the round
                        // value; >> is arithmetic, so a negative state brings sign bits into the
                        // mix.
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + mix;
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + mix;
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + mix;
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + mix;
                    }
                }
                // Positions 0 and 2 of each group of four take the upper 16 bits of state0 or
                // state2 through >> 16, positions 1 and 3 the low 16 bits of state1 or state3
                // through the char cast; if state0 is 0x12345678, index 0 is XORed with 0x1234.
                // Applying the same XOR again restores the input.
                switch (index % 4) {
                    case 0:
                        data[index] = (char) (state0 >> 16 ^ data[index]);
                        break;
                    case 1:
                        data[index] = (char) (state1 ^ data[index]);
                        break;
                    case 2:
                        data[index] = (char) (state2 >> 16 ^ data[index]);
                        break;
                    default:
                        data[index] = (char) (state3 ^ data[index]);
                        break;
                }
            }
            // Layout after the XOR pass: data[0] is a kind marker, data[1] the owner class name
            // length, the owner name starts at index 2, then one char holds the method name
            // length, then the method name, and the rest is the descriptor. For data[1] = 5 the
            // owner spans indices 2 to 6, the name length sits at index 7 and the name starts at
            // 8.
            Class<?> owner = Class.forName(new String(data, 2, data[1]));
            int nameStart = data[1] + 3;
            int nameLength = data[data[1] + 2];
            int descriptorStart = nameStart + nameLength;
            String methodName = new String(data, nameStart, nameLength);
            // The descriptor is resolved with PinForm's class loader, so every class named in it
            // must be visible to that loader.
            MethodType methodType = MethodType.fromMethodDescriptorString(
                    new String(data, descriptorStart, data.length - descriptorStart), PinForm.class.getClassLoader());
            MethodHandle target;
            if (data[0] == '\u00b8') { // 0xB8 marks a static target
                target = lookup.findStatic(owner, methodName, methodType);
            } else {
                // Any marker other than 0xB8 selects findVirtual, whose handle takes the receiver
                // as its first parameter.
                target = lookup.findVirtual(owner, methodName, methodType);
            }
            // asType adapts the found handle to the call site type, such as a receiver typed
            // Object at the site against a concrete owner class; incompatible types throw
            // WrongMethodTypeException, which the catch turns into BootstrapMethodError.
            handle = target.asType(type);
        } catch (Exception exception) {
            // Every Exception here, whether from lookup, class loading or array indexing, becomes
            // a BootstrapMethodError carrying no cause.
            throw new BootstrapMethodError();
        }
        // ConstantCallSite fixes the target for good; the Sites cells cache this site, so qe
        // normally runs once per cell, and if two threads race both may run it but keep stores
        // only the first result.
        return new ConstantCallSite(handle);
    }

    // Indirect call sites, each linked lazily through the bootstrap method qe and cached in its own cell
    private static final class Sites{
        /**
         * Every wrapper below follows the same steps: read its own cell, on null call the
         * bootstrap through Linkage.site with a lookup, a name, the expected MethodType and a
         * payload, store the site or the LinkageError with keep, then call the target with
         * invokeExact. Cell 0 belongs to this method.
         */
        private static void setColumns(Object target, int col ) {
            // cells.get is a volatile read, so a cell written by another thread is seen fully
            // built.
            Linkage referenceL0000 = Linkage.cells.get(0);
            if(referenceL0000 == null) {
                try {
                    referenceL0000 = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeSetColumns(), ""), null);
                } catch (LinkageError linkageError) {
                    // BootstrapMethodError from Linkage.site or qe is a LinkageError, so a failed
                    // link is stored here and later calls rethrow it instead of retrying.
                    referenceL0000 = Linkage.keep(0, null, linkageError);
                }
            }

            try{
                ((CallSite)referenceL0000.get()).getTarget().invokeExact(target, col);
            }catch(Throwable throwable){
                // pass rethrows whatever the target threw, checked or not, without wrapping.
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Cell 1 holds the handle to PinForm's static bootstrap method with type (Lookup, String,
         * MethodType, String)Object, and every other cell uses it when first linked. A failure
         * here is stored as a LinkageError, and each wrapper then caches that error in its own
         * cell too.
         */
        private static MethodHandle bootstrapHandle() {
            Linkage referenceL0001 = Linkage.cells.get(1);
            if(referenceL0001 == null) {
                try {
                    referenceL0001 =  Linkage.keep(1, MethodHandles.lookup().findStatic(PinForm.class, "", typeBootstrap()), null);
                } catch (ReflectiveOperationException exception) {
                    // ReflectiveOperationException is not a LinkageError, so failure maps it to
                    // one before it is stored.
                    referenceL0001 =  Linkage.keep(1, null, Linkage.failure(exception));
                } catch (LinkageError linkageError) {
                    referenceL0001 =  Linkage.keep(1, null, linkageError);
                }
            }
                return (MethodHandle) referenceL0001.get();
        }
        /**
         * Must match qe's parameter and return types exactly; findStatic fails with
         * NoSuchMethodException on any difference.
         */
        private static MethodType typeBootstrap() {
            Class<?>[] parameters = {
                    MethodHandles.Lookup.class,
                    String.class,
                    MethodType.class,
                    String.class
            };
            return MethodType.methodType(Object.class, parameters);
        }
        /**
         * Matches setColumns' invokeExact call; Linkage.site also checks the returned target
         * against this type.
         */
        private static MethodType typeSetColumns() {
            Class<?>[] parameters = {
                    Object.class,
                    int.class
            };
            return MethodType.methodType(void.class, parameters);
        }

        /**
         * Cell 2; invoked with (Object, boolean) to fit typeSetEnabled.
         */
        private static void setEnabled(Object target, boolean enabled ) {
            Linkage referenceL0002 = Linkage.cells.get(2);
            if(referenceL0002 == null) {
                try {
                    referenceL0002 = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeSetEnabled(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0002 = Linkage.keep(2, null,linkageError);
                }
            }
            try{
                ((CallSite)referenceL0002.get()).getTarget().invokeExact(target, enabled);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Shared by setEnabled, setSelected, setEnabled2, setEnabled3 and setEnabled4, each
         * linking its own cell with the same (Object, boolean)void shape.
         */
        private static MethodType typeSetEnabled() {
            Class<?>[] parameters = {
                    Object.class,
                    boolean.class
            };
            return MethodType.methodType(void.class, parameters);
        }
        /**
         * Cell 3; the listener travels as Object so the static type matches typeTwoObjects.
         */
        private static void addActionListener(Object target, Object listener) {
            Linkage referenceL0003 = Linkage.cells.get(3);
            if(referenceL0003 == null) {
                try {
                    referenceL0003 = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoObjects(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0003= Linkage.keep(3, null, linkageError);
                }
            }
            try{
                ((CallSite)referenceL0003.get()).getTarget().invokeExact(target, listener);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * (Object, Object)void, shared by the four listener wrappers and both showError wrappers.
         */
        private static MethodType typeTwoObjects() {
            Class<?>[] parameters = {
                    Object.class,
                    Object.class
            };
            return MethodType.methodType(void.class, parameters);
        }
        /**
         * Cell 4; reuses typeSetEnabled because its call shape is (Object, boolean)void too.
         */
        private static void setSelected(Object target, boolean b ) {
            Linkage referenceL0004 = Linkage.cells.get(4);
            if(referenceL0004 == null) {
                try {
                    referenceL0004 = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeSetEnabled(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0004 = Linkage.keep(4, null, linkageError);
                }
            }
            try{
                ((CallSite)referenceL0004.get()).getTarget().invokeExact(target, b);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Cell 5, used once by the constructor to attach the controller's listener to the password
         * field.
         */
        private static void addPropertyChangeListener(Object target, Object listener) {
            Linkage referenceL0005 = Linkage.cells.get(5);
            if(referenceL0005 == null) {
                try {
                    referenceL0005 = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoObjects(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0005 = Linkage.keep(5, null, linkageError);
                }
            }
            try{
                ((CallSite)referenceL0005.get()).getTarget().invokeExact(target, listener);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Cell 6; linked apart from addButtonListener although both take (Object, Object), so each
         * site carries its own target.
         */
        private static void setActionListener(Object target, Object listener) {
            Linkage referenceL0006 = Linkage.cells.get(6);
            if(referenceL0006 == null) {
                try {
                    referenceL0006 = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoObjects(), ""), null);
                } catch (LinkageError linkageError3) {
                    referenceL0006= Linkage.keep(6, null, linkageError3);
                }
            }
            try{
                ((CallSite)referenceL0006.get()).getTarget().invokeExact(target, listener);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Cell 7, used once by the constructor with the button.
         */
        private static void addButtonListener(Object target, Object listener) {
            Linkage referenceL0007 = Linkage.cells.get(7);
            if(referenceL0007 == null) {
                try {
                    referenceL0007 = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoObjects(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0007 = Linkage.keep(7, null, linkageError);
                }
            }
            try{
                ((CallSite)referenceL0007.get()).getTarget().invokeExact(target, listener);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Cell 8; the (char[]) cast at the call is part of the invokeExact signature, so removing
         * it or casting to another type changes the type and fails the call.
         */
        private static char[] getPassword(Object target ) {
            Linkage referenceL0008 = Linkage.cells.get(8);
            if(referenceL0008 == null) {
                try {
                    referenceL0008 = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPassword(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0008 = Linkage.keep(8, null, linkageError);
                }
            }
            try{
                return (char[])((CallSite)referenceL0008.get()).getTarget().invokeExact(target);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * (Object)char[], shared with getPassword2.
         */
        private static MethodType typeGetPassword() {
            Class<?>[] parameters = {
                    Object.class
            };
            return MethodType.methodType(char[].class, parameters);
        }
        /**
         * Cell 9; used by actionPerformed with the controller and a message object.
         */
        private static void showError(Object target, Object message) {
            Linkage referenceL0009 = Linkage.cells.get(9);
            if(referenceL0009 == null) {
                try {
                    referenceL0009 = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoObjects(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0009 = Linkage.keep(9, null, linkageError);
                }
            }
            try{
                ((CallSite)referenceL0009.get()).getTarget().invokeExact(target, message);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Cell 10; checkPassword's own site, separate from getPassword's cell 8.
         */
        private static char[] getPassword2(Object target) {
            Linkage referenceL0010 = Linkage.cells.get(10);
            if(referenceL0010 == null) {
                try {
                    referenceL0010 = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPassword(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0010 = Linkage.keep(10, null, linkageError);
                }
            }
            try{
                return (char[])((CallSite)referenceL0010.get()).getTarget().invokeExact(target);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Cell 11; checkPassword's error site.
         */
        private static void showError2(Object target, Object message) {
            Linkage referenceL0011 = Linkage.cells.get(11);
            if(referenceL0011 == null) {
                try {
                    referenceL0011 = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoObjects(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0011 = Linkage.keep(11, null, linkageError);
                }
            }
            try{
                ((CallSite)referenceL0011.get()).getTarget().invokeExact(target, message);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Cell 12; (Object)void, called by disableInput with the controller.
         */
        private static void onAccept(Object target) {
            Linkage referenceL0012 = Linkage.cells.get(12);
            if(referenceL0012 == null) {
                try {
                    referenceL0012 = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOneObject(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0012 = Linkage.keep(12, null, linkageError);
                }
            }
            try{
                ((CallSite)referenceL0012.get()).getTarget().invokeExact(target);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * (Object)void, shared by onAccept and onCancel.
         */
        private static MethodType typeOneObject() {
            Class<?>[] parameters = {
                    Object.class
            };
            return MethodType.methodType(void.class, parameters);
        }
        /**
         * Cell 13, called by disableInput with false.
         */
        private static void setEnabled2(Object target, boolean b) {
            Linkage referenceL0013 = Linkage.cells.get(13);
            if(referenceL0013 == null) {
                try {
                    referenceL0013 = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeSetEnabled(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0013= Linkage.keep(13, null, linkageError);
                }
            }
            try{
                ((CallSite)referenceL0013.get()).getTarget().invokeExact(target, b);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Cell 14, called by enableInput with the controller.
         */
        private static void onCancel(Object target) {
            Linkage referenceL0014 = Linkage.cells.get(14);
            if(referenceL0014 == null) {
                try {
                    referenceL0014 = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOneObject(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0014 = Linkage.keep(14, null, linkageError);
                }
            }
            try{
                ((CallSite)referenceL0014.get()).getTarget().invokeExact(target);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Cell 15, called by enableInput with true.
         */
        private static void setEnabled3(Object target, boolean b) {
            Linkage referenceL0015 = Linkage.cells.get(15);
            if(referenceL0015 == null) {
                try {
                    referenceL0015 = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeSetEnabled(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0015= Linkage.keep(15, null, linkageError);
                }
            }
            try{
                ((CallSite)referenceL0015.get()).getTarget().invokeExact(target, b);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Cell 16, called by checkBoxChanged with the box's selected state.
         */
        private static void setEnabled4(Object target, boolean b) {
            Linkage referenceL0016 = Linkage.cells.get(16);
            if(referenceL0016 == null) {
                try {
                    referenceL0016 = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeSetEnabled(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0016 = Linkage.keep(16, null, linkageError);
                }
            }
            try{
                ((CallSite)referenceL0016.get()).getTarget().invokeExact(target, b);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Cell 17; the JButton cast fixes the call type to (Object)JButton, as typeGetButton
         * requires.
         */
        private static JButton getButton(Object target) {
            Linkage referenceL0017 = Linkage.cells.get(17);
            if(referenceL0017 == null) {
                try {
                    referenceL0017 = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetButton(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0017 = Linkage.keep(17, null, linkageError);
                }
            }
            try{
                return (JButton)((CallSite)referenceL0017.get()).getTarget().invokeExact(target);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        private static MethodType typeGetButton() {
            Class<?>[] parameters = {
                    Object.class
            };
            return MethodType.methodType(JButton.class, parameters);
        }
        /**
         * Cell 18; the cast to primitive boolean keeps the return type boolean, where a Boolean
         * cast would not match.
         */
        private static boolean isSelected(Object target) {
            Linkage referenceL0018 = Linkage.cells.get(18);
            if(referenceL0018 == null) {
                try {
                    referenceL0018 = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeIsSelected(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0018 = Linkage.keep(18, null, linkageError);
                }
            }
            try{
                return (boolean)((CallSite)referenceL0018.get()).getTarget().invokeExact(target);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        private static MethodType typeIsSelected() {
            Class<?>[] parameters = {
                    Object.class
            };
            return MethodType.methodType(boolean.class, parameters);
        }
        /**
         * Cell 19; the URL cast matches typeGetResource, and a null from the target passes through
         * for resourceUrl to test.
         */
        private static URL getResource(Object target, Object resource) {
            Linkage referenceL0019 = Linkage.cells.get(19);
            if(referenceL0019 == null) {
                try {
                    referenceL0019 = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetResource(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0019 = Linkage.keep(19, null, linkageError);
                }
            }
            try{
                return (URL)((CallSite)referenceL0019.get()).getTarget().invokeExact(target, resource);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        private static MethodType typeGetResource() {
            Class<?>[] parameters = {
                    Object.class,
                    Object.class
            };
            return MethodType.methodType(URL.class, parameters);
        }
        /**
         * Cell 20; its type (Object)String is reused by toExternalForm, getProperty, getProperty2,
         * toString2 and getProperty3, each in its own cell.
         */
        private static String toString(Object target) {
            Linkage referenceL0020 = Linkage.cells.get(20);
            if(referenceL0020 == null) {
                try {
                    referenceL0020 = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToString(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0020 = Linkage.keep(20, null, linkageError);
                }
            }
            try{
                return (String)((CallSite)referenceL0020.get()).getTarget().invokeExact(target);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        private static MethodType typeToString() {
            Class<?>[] parameters = {
                    Object.class
            };
            return MethodType.methodType(String.class, parameters);
        }
        /**
         * Cell 21; resourceUrl nests append2 inside this call, so append2 runs first.
         */
        private static StringBuilder append(Object target, Object obj) {
            Linkage referenceL0021 = Linkage.cells.get(21);
            if(referenceL0021 == null) {
                try {
                    referenceL0021 = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0021 = Linkage.keep(21, null, linkageError);
                }
            }
            try{
                return (StringBuilder)((CallSite)referenceL0021.get()).getTarget().invokeExact(target, obj);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * (Object, Object)StringBuilder, shared by all five append wrappers.
         */
        private static MethodType typeAppend() {
            Class<?>[] parameters = {
                    Object.class,
                    Object.class
            };
            return MethodType.methodType(StringBuilder.class, parameters);
        }
        /**
         * Cell 22, the inner append in resourceUrl.
         */
        private static StringBuilder append2(Object target, Object obj) {
            Linkage referenceL0022 = Linkage.cells.get(22);
            if(referenceL0022 == null) {
                try {
                    referenceL0022 = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0022 = Linkage.keep(22, null, linkageError);
                }
            }
            try{
                return (StringBuilder)((CallSite)referenceL0022.get()).getTarget().invokeExact(target, obj);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Cell 23, reads the found URL for resourceUrl.
         */
        private static String toExternalForm(Object target) {
            Linkage referenceL0023 = Linkage.cells.get(23);
            if(referenceL0023 == null) {
                try {
                    referenceL0023 = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToString(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0023 = Linkage.keep(23, null, linkageError);
                }
            }
            try{
                return (String)((CallSite)referenceL0023.get()).getTarget().invokeExact(target);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Cell 24, the first read in initProperties, whose null result picks the first branch.
         */
        private static String getProperty(Object target) {
            Linkage referenceL0024 = Linkage.cells.get(24);
            if(referenceL0024 == null) {
                try {
                    referenceL0024 = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToString(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0024 = Linkage.keep(24, null, linkageError);
                }
            }
            try{
                return (String)((CallSite)referenceL0024.get()).getTarget().invokeExact(target);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Cell 25; returns String to match typeSetProperty, and initProperties ignores the result.
         */
        private static String setProperty(Object target, Object obj2) {
            Linkage referenceL0025 = Linkage.cells.get(25);
            if(referenceL0025 == null) {
                try {
                    referenceL0025 = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeSetProperty(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0025 = Linkage.keep(25, null, linkageError);
                }
            }
            try{
                return (String)((CallSite)referenceL0025.get()).getTarget().invokeExact(target, obj2);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        private static MethodType typeSetProperty() {
            Class<?>[] parameters = {
                    Object.class,
                    Object.class
            };
            return MethodType.methodType(String.class, parameters);
        }
        /**
         * Cell 26; a false result makes initProperties rebuild the value.
         */
        private static boolean matches(Object target, Object o) {
            Linkage referenceL0026 = Linkage.cells.get(26);
            if(referenceL0026 == null) {
                try {
                    referenceL0026 = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeMatches(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0026 = Linkage.keep(26, null, linkageError);
                }
            }
            try{
                return (boolean)((CallSite)referenceL0026.get()).getTarget().invokeExact(target, o);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        private static MethodType typeMatches() {
            Class<?>[] parameters = {
                    Object.class,
                    Object.class
            };
            return MethodType.methodType(boolean.class, parameters);
        }
        /**
         * Cell 27, the read passed to matches.
         */
        private static String getProperty2(Object target) {
            Linkage referenceL0027 = Linkage.cells.get(27);
            if(referenceL0027 == null) {
                try {
                    referenceL0027 = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToString(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0027 = Linkage.keep(27, null, linkageError);
                }
            }
            try{
                return (String)((CallSite)referenceL0027.get()).getTarget().invokeExact(target);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Cell 28, the write of the rebuilt value.
         */
        private static String setProperty2(Object target, Object obj2) {
            Linkage referenceL0028 = Linkage.cells.get(28);
            if(referenceL0028 == null) {
                try {
                    referenceL0028 = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeSetProperty(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0028 = Linkage.keep(28, null, linkageError);
                }
            }
            try{
                return (String)((CallSite)referenceL0028.get()).getTarget().invokeExact(target, obj2);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Cell 29, turns tmpBuilder into the value written by setProperty2.
         */
        private static String toString2(Object target) {
            Linkage referenceL0029 = Linkage.cells.get(29);
            if(referenceL0029 == null) {
                try {
                    referenceL0029 = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToString(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0029 = Linkage.keep(29, null, linkageError);
                }
            }
            try{
                return (String)((CallSite)referenceL0029.get()).getTarget().invokeExact(target);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Cell 30, the last of the three appends in initProperties.
         */
        private static StringBuilder append3(Object target, Object obj) {
            Linkage referenceL0030 = Linkage.cells.get(30);
            if(referenceL0030 ==null) {
                try {
                    referenceL0030 = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0030 = Linkage.keep(30, null, linkageError);
                }
            }
            try{
                return (StringBuilder)((CallSite)referenceL0030.get()).getTarget().invokeExact(target, obj);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Cell 31, the middle append in initProperties.
         */
        private static StringBuilder append4(Object target, Object obj) {
            Linkage referenceL0031 = Linkage.cells.get(31);
            if(referenceL0031 == null) {
                try {
                    referenceL0031= Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0031 = Linkage.keep(31, null, linkageError);
                }
            }
            try{
                return (StringBuilder)((CallSite)referenceL0031.get()).getTarget().invokeExact(target, obj);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Cell 32, the first append in initProperties, fed by getProperty3.
         */
        private static StringBuilder append5(Object target, Object obj) {
            Linkage referenceL0032 = Linkage.cells.get(32);
            if(referenceL0032 == null) {
                try {
                    referenceL0032 = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0032 = Linkage.keep(32, null, linkageError);
                }
            }
            try{
                return (StringBuilder)((CallSite)referenceL0032.get()).getTarget().invokeExact(target, obj);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * Cell 33, the last index the 34-slot array allows.
         */
        private static String getProperty3(Object target) {
            Linkage referenceL0033 = Linkage.cells.get(33);
            if(referenceL0033 == null) {
                try {
                    referenceL0033 = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToString(), ""), null);
                } catch (LinkageError linkageError) {
                    referenceL0033 = Linkage.keep(33, null, linkageError);
                }
            }
            try{
                return (String)((CallSite)referenceL0033.get()).getTarget().invokeExact(target);
            }catch(Throwable throwable){
                throw Linkage.pass(throwable);
            }
        }
        /**
         * The unchecked cast to T is erased, so the throwable leaves as itself with no wrapping;
         * callers write throw sneakyThrow(...) only so the statement ends the path for Java's
         * reachability rules.
         */
        private static<T extends Throwable> RuntimeException sneakyThrow(Throwable exception ) throws T {
            throw (T)exception;
        }

        /**
         * Holds one linking outcome: either a value or the LinkageError raised while producing it.
         */
        private static final class Linkage {
            /**
             * 34 slots for cells 0 to 33; a new wrapper needs a new index and a larger array, and
             * two wrappers sharing an index would share one cached target.
             */
            static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(34);

            final Object value;

            final LinkageError error;

            Linkage(Object value, LinkageError error) {
                this.value = value;
                this.error = error;
            }

            /**
             * compareAndSet writes only into an empty slot, so when two threads link the same cell
             * at once the first stored outcome wins and both return it; the other result is
             * dropped.
             */
            static Linkage keep(int index, Object value, LinkageError error) {
                cells.compareAndSet(index, null, new Linkage(value, error));
                return (Linkage)cells.get(index);
            }

            /**
             * A stored error is rethrown on every call, the same instance each time, so a failed
             * link is never retried.
             */
            Object get() {
                if (this.error != null) {
                    throw this.error;
                } else {
                    return this.value;
                }
            }

            /**
             * arguments are (lookup, name, type, payload) as passed to qe, and arguments[2] is the
             * MethodType the caller will use with invokeExact. A non-CallSite result or a target
             * of another type throws a RuntimeException, which is wrapped in BootstrapMethodError;
             * Errors such as qe's BootstrapMethodError pass through as they are.
             */
            static Object site(MethodHandle bootstrap, Object... arguments) {
                try {
                    Object result = bootstrap.invokeWithArguments(arguments);
                    if (!(result instanceof CallSite)) {
                        throw new ClassCastException();
                    } else if (!((CallSite)result).getTarget().type().equals(arguments[2])) {
                        throw new WrongMethodTypeException();
                    } else {
                        return result;
                    }
                } catch (Error error) {
                    throw error;
                } catch (Throwable thrown) {
                    throw new BootstrapMethodError(thrown);
                }
            }

            static Object constant(MethodHandle bootstrap, Object... arguments) {
                try {
                    if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                        return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                    } else {
                        throw new BootstrapMethodError();
                    }
                } catch (Error error) {
                    throw error;
                } catch (Throwable thrown) {
                    throw new BootstrapMethodError(thrown);
                }
            }

            /**
             * Keeps a LinkageError cause as it is; otherwise starts from
             * IncompatibleClassChangeError and overrides it by exception type, so a
             * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
             * exception. The checks are separate ifs, so the last one that matches decides.
             */
            static LinkageError failure(ReflectiveOperationException cause) {
                if (cause.getCause() instanceof LinkageError) {
                    return (LinkageError)cause.getCause();
                } else {
                    LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
                    if (cause instanceof IllegalAccessException) {
                        error = new IllegalAccessError(cause.getMessage());
                    }

                    if (cause instanceof NoSuchMethodException) {
                        error = new NoSuchMethodError(cause.getMessage());
                    }

                    if (cause instanceof NoSuchFieldException) {
                        error = new NoSuchFieldError(cause.getMessage());
                    }

                    error.initCause(cause.getCause() == null ? cause : cause.getCause());
                    return (LinkageError)error;
                }
            }

            /**
             * Same erased-cast rethrow as sneakyThrow, used by every wrapper so the target's
             * exceptions leave unchanged.
             */
            static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
                throw (T)throwable;
            }
        }
    }
}
