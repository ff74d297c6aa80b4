package ipanel.join.widget;

import ipanel.join.configuration.Bind;

import java.util.List;

/**
 * A configuration widget that takes binds handed in from outside after it was built.
 */
public interface IConfigRebind {

	void rebind(List<Bind> extBinds);
}
