package com.zalnevo.sandra.web.action;

import com.zalnevo.sandra.services.LogicException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.MappingDispatchAction;

/**
 * Base of the actions: the parameter of the mapping names the handler to call. A handler takes
 * (ActionMapping, its form, HttpServletRequest, HttpServletResponse, ApplicationSession,
 * ServiceWeb) and may return null once it has written the response itself.
 */
public abstract class CommonMappingDispatchAction extends MappingDispatchAction {

    /**
     * Name of the ApplicationSession in the HTTP session.
     */
    public static final String APPLICATION_SESSION = "applicationSession";

    @Override
    protected ActionForward dispatchMethod(ActionMapping mapping, ActionForm form,
                                           HttpServletRequest request, HttpServletResponse response,
                                           String name) throws Exception {
        // This throws NoSuchMethodException when no public six-parameter method has this name.
        Method method = getMethod(name);
        try {
            // A ServiceWeb is looked up again on every request. The ApplicationSession is created
            // here if the HTTP session has none yet.
            return (ActionForward) method.invoke(this, mapping, form, request, response,
                    getApplicationSession(request), ServiceFactory.newServiceWeb());
        } catch (InvocationTargetException e) {
            // The handler's own exception arrives wrapped by reflection. It is unwrapped so that
            // the real exception, not the wrapper, reaches Struts.
            Throwable cause = e.getCause();
            // A broken service rule goes back to the input page with its message; its message
            // is the key of the text in the message resources.
            if (cause instanceof LogicException) {
                ActionMessages errors = new ActionMessages();
                errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage(cause.getMessage()));
                saveErrors(request, errors);
                return mapping.getInputForward();
            }
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw (Error) cause;
        }
    }

    /**
     * The handler is found by its name alone, among the public methods with the six parameters of a
     * handler (handlers are not overloaded).
     */
    @Override
    protected Method getMethod(String name) throws NoSuchMethodException {
        // methods and clazz are inherited from the Struts dispatch action. Locking methods stops
        // two first requests from racing between the lookup and the put.
        synchronized (methods) {
            Method method = (Method) methods.get(name);
            if (method == null) {
                for (Method candidate : clazz.getMethods()) {
                    // The first match wins. getMethods returns in no set order, so two
                    // six-parameter handlers with one name would be chosen arbitrarily.
                    if (candidate.getName().equals(name) && candidate.getParameterTypes().length == 6) {
                        method = candidate;
                        break;
                    }
                }
                if (method == null) {
                    throw new NoSuchMethodException(clazz.getName() + "." + name);
                }
                methods.put(name, method);
            }
            return method;
        }
    }

    /**
     * The ApplicationSession of this HTTP session, made on the first call.
     */
    protected ApplicationSession getApplicationSession(HttpServletRequest request) {
        HttpSession session = request.getSession();
        // Locking on the session makes two concurrent first requests share one ApplicationSession
        // instead of each storing its own.
        synchronized (session) {
            ApplicationSession applicationSession =
                    (ApplicationSession) session.getAttribute(APPLICATION_SESSION);
            if (applicationSession == null) {
                applicationSession = new ApplicationSession();
                session.setAttribute(APPLICATION_SESSION, applicationSession);
            }
            return applicationSession;
        }
    }
}
