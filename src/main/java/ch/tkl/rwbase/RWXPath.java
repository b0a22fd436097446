/*
 * Runs Jaxen XPath queries over this module's nodes. Each query call is forwarded to one BaseXPath
 * that is compiled when the object is created, and any context set through the setters stays on
 * that delegate, so it applies to later evaluations. Checked failures become unchecked ones that
 * keep the Jaxen exception as their cause.
 */
package ch.tkl.rwbase;

import java.util.List;

import org.jaxen.BaseXPath;
import org.jaxen.FunctionContext;
import org.jaxen.JaxenException;
import org.jaxen.NamespaceContext;
import org.jaxen.Navigator;
import org.jaxen.VariableContext;
import org.jaxen.XPath;

/**
 * <code>RWXPath</code> implements the XPath interface by delegating to a {@link BaseXPath}
 * that navigates with the {@link RWNavigator}. Checked {@link JaxenException}s are
 * rethrown as {@link RuntimeException}s.
 */
public class RWXPath implements XPath {

	/**
	 * Compiled once with the RWNavigator singleton; every call goes to it.
	 */
	private BaseXPath delegate;

	/**
	 * Create a new Xpath instance. This uses the {@link RWNavigator} provided by this module
	 * 
	 * @param xpathExpr the XPath expression
	 */
	public RWXPath(String xpathExpr) {
		try {
			// A syntax error shows up here, at construction, not when the expression is evaluated.
			this.delegate = new BaseXPath(xpathExpr, RWNavigator.getInstance());
		} catch (JaxenException e) {
			throw new RuntimeException("Invalid XPath expression", e);
		}
	}


	@Override
	public Object evaluate(Object context) {
		try {
			// Every wrapped failure gets the same message, whether it came from syntax or from
			// evaluation; the cause holds the detail.
			return delegate.evaluate(context);
		} catch (JaxenException e) {
			throw new RuntimeException("Invalid XPath expression", e);
		}
	}


	@Override
	@Deprecated
	public String valueOf(Object context) {
		try {
			return delegate.valueOf(context);
		} catch (JaxenException e) {
			throw new RuntimeException("Invalid XPath expression", e);
		}
	}


	@Override
	public String stringValueOf(Object context) {
		try {
			return delegate.stringValueOf(context);
		} catch (JaxenException e) {
			throw new RuntimeException("Invalid XPath expression", e);
		}
	}


	@Override
	public boolean booleanValueOf(Object context) {
		try {
			return delegate.booleanValueOf(context);
		} catch (JaxenException e) {
			throw new RuntimeException("Invalid XPath expression", e);
		}
	}


	@Override
	public Number numberValueOf(Object context) {
		try {
			return delegate.numberValueOf(context);
		} catch (JaxenException e) {
			throw new RuntimeException("Invalid XPath expression", e);
		}
	}


	@Override
	public @SuppressWarnings("rawtypes") List selectNodes(Object context) {
		try {
			// Returns Jaxen's raw list; the elements are whatever the navigator produced for the
			// matches.
			return delegate.selectNodes(context);
		} catch (JaxenException e) {
			throw new RuntimeException("Invalid XPath expression", e);
		}
	}


	@Override
	public Object selectSingleNode(Object context) {
		try {
			return delegate.selectSingleNode(context);
		} catch (JaxenException e) {
			throw new RuntimeException("Invalid XPath expression", e);
		}
	}


	@Override
	public void addNamespace(String prefix, String uri) {
		try {
			// A bad prefix or URI raises JaxenException, which is wrapped like the evaluation
			// errors.
			delegate.addNamespace(prefix, uri);
		} catch (JaxenException e) {
			throw new RuntimeException("Invalid XPath expression", e);
		}
	}


	@Override
	public void setNamespaceContext(NamespaceContext namespaceContext) {
		// These setters declare no checked exception, so they pass straight through without
		// wrapping.
		delegate.setNamespaceContext(namespaceContext);
	}


	@Override
	public void setFunctionContext(FunctionContext functionContext) {
		delegate.setFunctionContext(functionContext);
	}


	@Override
	public void setVariableContext(VariableContext variableContext) {
		delegate.setVariableContext(variableContext);
	}


	@Override
	public NamespaceContext getNamespaceContext() {
		return delegate.getNamespaceContext();
	}


	@Override
	public FunctionContext getFunctionContext() {
		return delegate.getFunctionContext();
	}


	@Override
	public VariableContext getVariableContext() {
		return delegate.getVariableContext();
	}


	@Override
	public Navigator getNavigator() {
		// Returns the navigator given to the constructor, the RWNavigator singleton.
		return delegate.getNavigator();
	}

	
}
