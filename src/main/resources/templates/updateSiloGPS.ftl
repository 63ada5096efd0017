<#-- First line: the subject; the rest: the body. Variables: name, url, login, eleveurId, siloId, oldX,
     oldY, newX, newY. -->
[${notifications[0].name}] Coordonnées GPS de silo modifiées
<#list notifications as n>
<#assign eleveur = entity(n.eleveurId)!>
<#assign silo = entity(n.siloId)!>
Coordonnées GPS modifiées pour le silo ${(silo.nomAcces)!n.siloId} de l'éleveur ${(eleveur.code)!n.eleveurId} ${(eleveur.raisonSociale)!} ${(eleveur.ville)!}
  par ${n.login} : (${n.oldX}, ${n.oldY}) -> (${n.newX}, ${n.newY})
  ${n.url}/appli/breeder/infoAccess/view.do?topiaId=${n.siloId?url}
</#list>
