<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="html" uri="http://struts.apache.org/tags-html" %>
<%-- The admin page: the content to inject and one button per handler of AdminAction. --%>
<!DOCTYPE html>
<html>
<head>
    <title>Sandra - administration</title>
</head>
<body>
<h1>Administration</h1>
<html:errors/>
<html:form action="/appli/admin/admin" method="post">
    <p>CSV content to inject:</p>
    <html:textarea property="content" rows="15" cols="120"/>
    <p>
        Inject the content as:
        <button type="submit" formaction="<html:rewrite action='/appli/admin/ibu'/>">IBU lines</button>
        <button type="submit" formaction="<html:rewrite action='/appli/admin/labels'/>">Labels</button>
        <button type="submit" formaction="<html:rewrite action='/appli/admin/usines'/>">Factories</button>
        <button type="submit" formaction="<html:rewrite action='/appli/admin/camions'/>">Trucks</button>
        <button type="submit" formaction="<html:rewrite action='/appli/admin/chauffeurs'/>">Drivers</button>
        <button type="submit" formaction="<html:rewrite action='/appli/admin/transporteurs'/>">Carriers</button>
        <button type="submit" formaction="<html:rewrite action='/appli/admin/autorisations'/>">Authorisations</button>
        <button type="submit" formaction="<html:rewrite action='/appli/admin/users'/>">Users</button>
        <button type="submit" formaction="<html:rewrite action='/appli/admin/events'/>">Events</button>
        <button type="submit" formaction="<html:rewrite action='/appli/admin/eleveurGPS'/>">Breeder GPS</button>
        <button type="submit" formaction="<html:rewrite action='/appli/admin/eleveurDuplicated'/>">Duplicated breeders</button>
    </p>
    <p>
        Maintenance:
        <button type="submit" formaction="<html:rewrite action='/appli/admin/admin'/>">Reload this page</button>
        <button type="submit" formaction="<html:rewrite action='/appli/admin/invalidateCache'/>">Clear this session's caches</button>
        <button type="submit" formaction="<html:rewrite action='/appli/admin/createAllActionSecurityForEleveurs'/>">Create the breeders' security actions</button>
        <button type="submit" formaction="<html:rewrite action='/appli/admin/createMissingPrincipalsForCamions'/>">Create the trucks' missing principals</button>
        <button type="submit" formaction="<html:rewrite action='/appli/admin/deleteDuplicatedEtapesAndCreateUniqueIndex'/>">Delete duplicated stops, create their unique index</button>
        <button type="submit" formaction="<html:rewrite action='/appli/admin/deleteDuplicatedToursAndCreateUniqueIndex'/>">Delete duplicated tours, create their unique index</button>
        <button type="submit" formaction="<html:rewrite action='/appli/admin/createAndFillAccessEleveur'/>">Create and fill the breeders' access</button>
        <button type="submit" formaction="<html:rewrite action='/appli/admin/resetAllUserIndicateurs'/>">Reset the user indicators</button>
        <button type="submit" formaction="<html:rewrite action='/appli/admin/updateAllWorstSecurityLevel'/>">Update the worst security levels</button>
        <button type="submit" formaction="<html:rewrite action='/appli/admin/findAndDeleteDuplicateInfoAccess'/>">Delete duplicated silo accesses</button>
        <button type="submit" formaction="<html:rewrite action='/appli/admin/findAllDuplicateBreeder'/>">Export duplicated breeders (CSV)</button>
    </p>
</html:form>
</body>
</html>
