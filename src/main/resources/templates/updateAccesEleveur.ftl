<#-- First line: the subject; the rest: the body. Variables: name, url, login, eleveurId, siloId (the
     breeder's access), modifications (one "property##old##new##" per change, joined with "&&"). -->
[${notifications[0].name}] Accès éleveur modifié depuis un camion
<#list notifications as n>
<#assign eleveur = entity(n.eleveurId)!>
Modification depuis un camion de l'accès de l'éleveur ${(eleveur.code)!n.eleveurId} ${(eleveur.raisonSociale)!} ${(eleveur.ville)!} par ${n.login} :
<#list n.modifications?split("&&") as modification>
<#if modification?has_content>
<#assign champ = modification?split("##")>
  ${champ[0]} : '${(champ[1])!}' -> '${(champ[2])!}'
</#if>
</#list>
  ${n.url}/appli/breeder/view.do?topiaId=${n.eleveurId?url}

</#list>
