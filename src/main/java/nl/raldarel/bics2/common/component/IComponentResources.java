package nl.raldarel.bics2.common.component;

import java.util.function.Function;

import nl.technolution.hibernate.IDataTx;

/**
 * The persistence resources of a component.
 */
public interface IComponentResources {

	/**
	 * @return an accessor whose every call runs in its own transaction on a facade made by the factory
	 */
	<I> I createAccessor(Function<IDataTx, ? extends I> factory, Class<I> type);
}
