package es.zensavia.transport.updater.installer.a;

/**
 * PIN form for the RSA store (gui.RSAPINForm among these forms): the search runs an InstallWorker,
 * the submit moves on to the network form.
 */
final class RsaPinForm extends PinForm {

    RsaPinForm(final InstallerWindow controller) {
        super(controller);
    }

    @Override
    protected void submit() {
        controller.showNetworkForm();
    }

    @Override
    protected void submit(final char[] password) {
        new InstallWorker(this, password).execute();
    }
}
