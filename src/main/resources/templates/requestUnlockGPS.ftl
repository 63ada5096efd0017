<#-- First line: the subject; the rest: the body. Variables: name, url, login, eleveurId. -->
[${notifications[0].name}] Demande de déverrouillage de GPS d'éleveur
<#list notifications as n>
<#assign eleveur = entity(n.eleveurId)!>
${n.login} demande le déverrouillage du GPS de l'éleveur ${(eleveur.code)!n.eleveurId} ${(eleveur.raisonSociale)!} ${(eleveur.ville)!}
  ${n.url}/appli/breeder/view.do?topiaId=${n.eleveurId?url}
</#list>
