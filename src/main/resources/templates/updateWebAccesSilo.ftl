<#-- First line: the subject; the rest: the body. Variables: name, url, login, eleveurId, siloId, oldX, oldY,
     modifications (one "property##old##new##" per change, joined with "&&"). -->
[${notifications[0].name}] Silo modifié sur le site
<#list notifications as n>
<#assign eleveur = entity(n.eleveurId)!>
<#assign silo = entity(n.siloId)!>
Modification sur le site du silo ${(silo.nomAcces)!n.siloId} de l'éleveur ${(eleveur.code)!n.eleveurId} ${(eleveur.raisonSociale)!} ${(eleveur.ville)!} par ${n.login} :
<#list n.modifications?split("&&") as modification>
<#if modification?has_content>
<#assign champ = modification?split("##")>
  ${champ[0]} : '${(champ[1])!}' -> '${(champ[2])!}'
</#if>
</#list>
  ancienne position GPS : (${n.oldX}, ${n.oldY})
  ${n.url}/appli/breeder/infoAccess/view.do?topiaId=${n.siloId?url}

</#list>
