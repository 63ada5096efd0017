<#-- First line: the subject; the rest: the body. Variables: name, url, login, eleveurId, oldX, oldY,
     newX, newY. -->
[${notifications[0].name}] Coordonnées GPS d'éleveur modifiées depuis un camion
<#list notifications as n>
<#assign eleveur = entity(n.eleveurId)!>
Coordonnées GPS modifiées depuis un camion pour l'éleveur ${(eleveur.code)!n.eleveurId} ${(eleveur.raisonSociale)!} ${(eleveur.ville)!}
  par ${n.login} : (${n.oldX}, ${n.oldY}) -> (${n.newX}, ${n.newY})
  ${n.url}/appli/breeder/view.do?topiaId=${n.eleveurId?url}
</#list>
