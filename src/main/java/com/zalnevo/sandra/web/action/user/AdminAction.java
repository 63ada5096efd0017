/*
 * Administration handlers for the web layer. Every public method receives the Struts mapping, an
 * AdminForm, the request and response, the ApplicationSession and a ServiceWeb, and all but one
 * end by forwarding to "success". Maintenance handlers mostly obtain a service from
 * ServiceFactory.newServiceWeb() and run one bulk operation. Import handlers pass the form's
 * content text to a method of ServiceFactory.newServiceSchedule(), and several of them then clear
 * the session's naming data for the imported entity class. Most handlers reset the form content to
 * an empty string, while the duplicate-breeder export writes straight to the response and returns
 * no forward.
 */
package com.zalnevo.sandra.web.action.user;

import com.zalnevo.sandra.entities.Camion;
import com.zalnevo.sandra.entities.Chauffeur;
import com.zalnevo.sandra.entities.Label;
import com.zalnevo.sandra.entities.Transporteur;
import com.zalnevo.sandra.entities.UserIndicateurs;
import com.zalnevo.sandra.entities.Usine;
import com.zalnevo.sandra.entities.notifier.Event;
import com.zalnevo.sandra.services.ServiceWeb;
import com.zalnevo.sandra.web.action.ApplicationSession;
import com.zalnevo.sandra.web.action.CommonMappingDispatchAction;
import com.zalnevo.sandra.web.action.ServiceFactory;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.melravel.topia.taas.entities.TaasUser;

/**
 * The class declares no fields, so handlers share nothing through the instance and depend only on
 * their arguments and the factories.
 */
@SuppressWarnings("unused")
public class AdminAction extends CommonMappingDispatchAction {

    /**
     * Only displays the admin page: it reads nothing and changes nothing, forwarding straight to
     * "success".
     */
    public ActionForward admin(ActionMapping mapping, AdminForm form,
                               HttpServletRequest request, HttpServletResponse response,
                               ApplicationSession applicationSession,
                               ServiceWeb serviceWeb) throws Exception {
        return mapping.findForward("success");
    }

    public ActionForward invalidateCache(
            ActionMapping mapping, AdminForm form,
            HttpServletRequest request, HttpServletResponse response,
            ApplicationSession applicationSession,
            ServiceWeb serviceWeb) throws Exception {
        // Walks every constant of ApplicationSession.Cache, so a cache added to that enum is also
        // cleared here without changing this method.
        for (ApplicationSession.Cache cache : ApplicationSession.Cache.values()) {
            cache.clear(applicationSession);
        }
        // Reset after the work so the returned page shows an empty content field; the same step
        // ends the other handlers that forward to "success".
        form.setContent("");
        return mapping.findForward("success");
    }

    public ActionForward createAllActionSecurityForEleveurs(
            ActionMapping mapping, AdminForm form,
            HttpServletRequest request, HttpServletResponse response,
            ApplicationSession applicationSession,
            ServiceWeb serviceWeb) throws Exception {
        // The serviceWeb argument is not used; a new service is taken from ServiceFactory for this
        // call, and null is passed on as it stands.
        ServiceFactory.newServiceWeb().createAllActionSecurityForEleveurs(null);
        form.setContent("");
        return mapping.findForward("success");
    }

    public ActionForward createMissingPrincipalsForCamions(
            ActionMapping mapping, AdminForm form,
            HttpServletRequest request, HttpServletResponse response,
            ApplicationSession applicationSession,
            ServiceWeb serviceWeb) throws Exception {
        ServiceFactory.newServiceWeb().createMissingPrincipalsForCamions(null);
        form.setContent("");
        return mapping.findForward("success");
    }

    public ActionForward deleteDuplicatedEtapesAndCreateUniqueIndex(
            ActionMapping mapping, AdminForm form,
            HttpServletRequest request, HttpServletResponse response,
            ApplicationSession applicationSession,
            ServiceWeb serviceWeb) throws Exception {
        ServiceFactory.newServiceWeb().deleteDuplicatedEtapesAndCreateUniqueIndex(null);
        form.setContent("");
        return mapping.findForward("success");
    }

    public ActionForward deleteDuplicatedToursAndCreateUniqueIndex(
            ActionMapping mapping, AdminForm form,
            HttpServletRequest request, HttpServletResponse response,
            ApplicationSession applicationSession,
            ServiceWeb serviceWeb) throws Exception {
        ServiceFactory.newServiceWeb().deleteDuplicatedToursAndCreateUniqueIndex(null);
        form.setContent("");
        return mapping.findForward("success");
    }

    public ActionForward createAndFillAccessEleveur(
            ActionMapping mapping, AdminForm form,
            HttpServletRequest request, HttpServletResponse response,
            ApplicationSession applicationSession,
            ServiceWeb serviceWeb) throws Exception {
        ServiceFactory.newServiceWeb().createAndFillAccessEleveur(null);
        form.setContent("");
        return mapping.findForward("success");
    }

    public ActionForward resetAllUserIndicateurs(ActionMapping mapping,
                                                 AdminForm form,
                                                 HttpServletRequest request, HttpServletResponse response,
                                                 ApplicationSession applicationSession,
                                                 ServiceWeb serviceWeb) throws Exception {
        // Unlike the neighbouring maintenance calls, this one takes no argument; the
        // UserIndicateurs naming data is cleared right after, so later lookups in the session are
        // not based on values from before the reset.
        ServiceFactory.newServiceWeb().resetAllUserIndicateurs();
        applicationSession.clearNaming(UserIndicateurs.class);
        form.setContent("");
        return mapping.findForward("success");
    }

    public ActionForward updateAllWorstSecurityLevel(
            ActionMapping mapping, AdminForm form,
            HttpServletRequest request, HttpServletResponse response,
            ApplicationSession applicationSession,
            ServiceWeb serviceWeb) throws Exception {
        ServiceFactory.newServiceWeb().updateAllWorstSecurityLevel(null);
        form.setContent("");
        return mapping.findForward("success");
    }

    public ActionForward findAndDeleteDuplicateInfoAccess(
            ActionMapping mapping, AdminForm form,
            HttpServletRequest request, HttpServletResponse response,
            ApplicationSession applicationSession,
            ServiceWeb serviceWeb) throws Exception {
        ServiceFactory.newServiceWeb().findAndDeleteDuplicateInfoAccess(null);
        form.setContent("");
        return mapping.findForward("success");
    }

    public ActionForward findAllDuplicateBreeder(ActionMapping mapping,
                                                 AdminForm form,
                                                 HttpServletRequest request, HttpServletResponse response,
                                                 ApplicationSession applicationSession,
                                                 ServiceWeb serviceWeb) throws Exception {
        // The whole export is built in memory as one String before anything is written to the
        // response.
        String export = ServiceFactory.newServiceWeb().searchBreederAsDuplicated(null);
        // Sent as a binary attachment so the browser saves it under the name export.cvs instead of
        // rendering it.
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", "attachment;filename=export.cvs");
        ServletOutputStream out = response.getOutputStream();
        // IOUtils.write encodes the String with the platform default charset; a null export writes
        // nothing and leaves an empty download.
        IOUtils.write(export, out);
        // Returning null tells Struts the response is already complete, so no forward or page
        // rendering follows.
        return null;
    }

    public ActionForward ibu(ActionMapping mapping, AdminForm form,
                             HttpServletRequest request, HttpServletResponse response,
                             ApplicationSession applicationSession,
                             ServiceWeb serviceWeb) throws Exception {
        // The form's text is handed unchanged to the schedule service, which does all of the
        // parsing; this handler clears no naming data afterwards.
        String content = form.getContent();
        ServiceFactory.newServiceSchedule().injectIBU(content);
        form.setContent("");
        return mapping.findForward("success");
    }

    public ActionForward labels(ActionMapping mapping, AdminForm form,
                                HttpServletRequest request, HttpServletResponse response,
                                ApplicationSession applicationSession,
                                ServiceWeb serviceWeb) throws Exception {
        String content = form.getContent();
        ServiceFactory.newServiceSchedule().injectLabels(content);
        // Runs only after injectLabels returns, so if the import throws, the exception propagates
        // and the naming data and form content are left as they were.
        applicationSession.clearNaming(Label.class);
        form.setContent("");
        return mapping.findForward("success");
    }

    public ActionForward usines(ActionMapping mapping, AdminForm form,
                                HttpServletRequest request, HttpServletResponse response,
                                ApplicationSession applicationSession,
                                ServiceWeb serviceWeb) throws Exception {
        String content = form.getContent();
        ServiceFactory.newServiceSchedule().injectUsines(content);
        // Same pattern as labels: inject first, then clear the naming data for the entity class
        // the import touched, here Usine.
        applicationSession.clearNaming(Usine.class);
        form.setContent("");
        return mapping.findForward("success");
    }

    public ActionForward camions(ActionMapping mapping, AdminForm form,
                                 HttpServletRequest request, HttpServletResponse response,
                                 ApplicationSession applicationSession,
                                 ServiceWeb serviceWeb) throws Exception {
        String content = form.getContent();
        ServiceFactory.newServiceSchedule().injectCamions(content);
        // Camion naming data is dropped only once injectCamions has finished, keeping the same
        // inject-then-clear order.
        applicationSession.clearNaming(Camion.class);
        form.setContent("");
        return mapping.findForward("success");
    }

    public ActionForward chauffeurs(ActionMapping mapping, AdminForm form,
                                    HttpServletRequest request, HttpServletResponse response,
                                    ApplicationSession applicationSession,
                                    ServiceWeb serviceWeb) throws Exception {
        String content = form.getContent();
        ServiceFactory.newServiceSchedule().injectChauffeurs(content);
        // Same order for Chauffeur: import, then clear its naming data, then empty the form.
        applicationSession.clearNaming(Chauffeur.class);
        form.setContent("");
        return mapping.findForward("success");
    }

    public ActionForward transporteurs(ActionMapping mapping, AdminForm form,
                                       HttpServletRequest request, HttpServletResponse response,
                                       ApplicationSession applicationSession,
                                       ServiceWeb serviceWeb) throws Exception {
        String content = form.getContent();
        ServiceFactory.newServiceSchedule().injectTransporteurs(content);
        // Transporteur naming data is cleared after the import, like the other entity imports.
        applicationSession.clearNaming(Transporteur.class);
        form.setContent("");
        return mapping.findForward("success");
    }

    public ActionForward autorisations(ActionMapping mapping, AdminForm form,
                                       HttpServletRequest request, HttpServletResponse response,
                                       ApplicationSession applicationSession,
                                       ServiceWeb serviceWeb) throws Exception {
        String content = form.getContent();
        // Authorisations are injected without clearing any naming data, unlike the entity imports
        // around it.
        ServiceFactory.newServiceSchedule().injectAutorisations(content);
        form.setContent("");
        return mapping.findForward("success");
    }

    public ActionForward users(ActionMapping mapping, AdminForm form,
                               HttpServletRequest request, HttpServletResponse response,
                               ApplicationSession applicationSession,
                               ServiceWeb serviceWeb) throws Exception {
        String content = form.getContent();
        ServiceFactory.newServiceSchedule().injectUsers(content);
        // Users are TaasUser entities from the taas library, so that is the class whose naming
        // data is dropped.
        applicationSession.clearNaming(TaasUser.class);
        form.setContent("");
        return mapping.findForward("success");
    }

    public ActionForward events(ActionMapping mapping, AdminForm form,
                                HttpServletRequest request, HttpServletResponse response,
                                ApplicationSession applicationSession,
                                ServiceWeb serviceWeb) throws Exception {
        String content = form.getContent();
        ServiceFactory.newServiceSchedule().injectEvents(content);
        // Event comes from the notifier package; its naming data is cleared in the same way as the
        // other imported types.
        applicationSession.clearNaming(Event.class);
        form.setContent("");
        return mapping.findForward("success");
    }

    public ActionForward eleveurGPS(ActionMapping mapping, AdminForm form,
                                    HttpServletRequest request, HttpServletResponse response,
                                    ApplicationSession applicationSession,
                                    ServiceWeb serviceWeb) throws Exception {
        String content = form.getContent();
        // As with ibu and autorisations, no naming data is cleared after this GPS import.
        ServiceFactory.newServiceSchedule().injectEleveurGPS(content);
        form.setContent("");
        return mapping.findForward("success");
    }

    public ActionForward eleveurDuplicated(ActionMapping mapping,
                                           AdminForm form,
                                           HttpServletRequest request, HttpServletResponse response,
                                           ApplicationSession applicationSession,
                                           ServiceWeb serviceWeb) throws Exception {
        String content = form.getContent();
        // The content is passed on as submitted and no naming data is cleared, so only the form
        // reset follows the injection.
        ServiceFactory.newServiceSchedule().injectEleveurDuplicated(content);
        form.setContent("");
        return mapping.findForward("success");
    }

}
