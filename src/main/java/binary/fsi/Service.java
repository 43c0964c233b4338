package binary.fsi;

import java.util.Vector;

import netscape.application.Picture;

/**
 * A FamilyNet service as the host sees it: the data types it serves, its name and buttons.
 */
public interface Service
{
	public Vector getServiceTypes();

	public Object processData(Object data) throws FSICannotProcessException;

	/** Hands the service the host's registry; called before any request. */
	public void setRegistry(ServiceRegistry registry);

	public String getName();

	public Picture getButtonUpPicture();

	public Picture getButtonDownPicture();
}
