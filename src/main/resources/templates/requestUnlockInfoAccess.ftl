<#-- First line: the subject; the rest: the body. Variables: url, login, eleveurId, siloId. -->
[${notifications[0].url}] Demande de déverrouillage de GPS de silo
<#list notifications as n>
<#assign eleveur = entity(n.eleveurId)!>
<#assign silo = entity(n.siloId)!>
${n.login} demande le déverrouillage du GPS du silo ${(silo.nomAcces)!n.siloId} de l'éleveur ${(eleveur.code)!n.eleveurId} ${(eleveur.raisonSociale)!} ${(eleveur.ville)!}
  ${n.url}/appli/breeder/infoAccess/view.do?topiaId=${n.siloId?url}
</#list>
